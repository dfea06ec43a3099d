package kd.bos.url;

/**
 * Stand-in for the host platform's url service: the domain context url from the system property
 * gai.domain.url.
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("gai.domain.url", "http://127.0.0.1:8080/ierp");
    }
}

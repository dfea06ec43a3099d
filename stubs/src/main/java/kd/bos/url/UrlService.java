package kd.bos.url;

/**
 * Stand-in for the host platform's url service: the domain context url from the system property
 * gai.domain.url (default http://localhost:8080).
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("gai.domain.url", "http://localhost:8080");
    }
}

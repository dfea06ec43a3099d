package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the host platform's OpenAPI annotation of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiMapping {
    String value();
}

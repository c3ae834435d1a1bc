/*
 * Runtime-retained method annotation that requires a method string and optionally takes a path,
 * empty by default, and a hasBody flag, false by default.
 */
package app.network.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMethod {
    String method();

    String path() default "";

    boolean hasBody() default false;
}

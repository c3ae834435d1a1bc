/*
 * Runtime-retained parameter annotation holding a required string value and an encoded flag that
 * defaults to false.
 */
package app.network.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamValue {
    String value();

    boolean encoded() default false;
}

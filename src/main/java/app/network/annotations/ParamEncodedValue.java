/*
 * Runtime-retained parameter annotation with a required string value and an encoding string that
 * falls back to "binary" when omitted.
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
public @interface ParamEncodedValue {
    String value();
    String encoding() default "binary";
}

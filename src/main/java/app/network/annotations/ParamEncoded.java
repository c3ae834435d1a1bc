/*
 * Parameter annotation kept at run time, holding only an encoded flag that reads false when not
 * set explicitly.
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
public @interface ParamEncoded {
    boolean encoded() default false;
}

package site.leojay.tools.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the SDK generator's annotation: it names the entry class that the generator
 * writes (here com.brivovex.sdk.cps.CPSTools, written by hand).
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface SDKAnnotation {
    Class<?>[] interClasses();

    String[] interInstanceMethodNames();

    String packageName();

    String sdkName();
}

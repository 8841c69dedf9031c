// Stand-in for the NonNullByDefault annotation (not in jsr305): marks a type or package whose
// parameters and results are non-null unless annotated otherwise. Documentation only.
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.PACKAGE })
public @interface NonNullByDefault {
}

// Stand-in for the platform's @Start method annotation.
package mirevel.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Start {
}

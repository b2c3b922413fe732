// Stand-in for the platform's @AfterConfig method annotation.
package mirevel.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AfterConfig {
}

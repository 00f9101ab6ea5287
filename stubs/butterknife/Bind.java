// Stand-in for the annotation Bind of ButterKnife 7 (butterknife 7.x; the served 8.8.1 no longer has it). It only
// marks the field: the binding itself is done by the class's _ViewBinding, which ButterKnife 8 finds.
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Bind {
    /** View ID(s) to bind the field to. */
    int[] value();
}

// Stand-in for the ActiveAndroid ORM (not served by a registry): marks a stored field of a Model.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** Column name; empty means the field's name. */
    String name() default "";

    /** What happens to this row when the row it references is deleted (Model fields only). */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    /** What happens to this row when the Id of the row it references changes (Model fields only). */
    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    /** NO_ACTION leaves the reference unchecked; the others become SQLite foreign key actions. */
    enum ForeignKeyAction {
        NO_ACTION, SET_NULL, CASCADE
    }
}

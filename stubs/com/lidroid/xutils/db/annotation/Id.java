// Stand-in for xUtils' @Id: marks the entity's id field (int/Integer/long/Long). An id of 0 (or
// null) means "not saved yet": DbUtils lets SQLite assign it and writes it back to the field.
// The column defaults to the field name.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}

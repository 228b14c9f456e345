// Stand-in for xUtils' DbException: the checked exception that every DbUtils operation throws
// when the database refuses a statement or an entity class cannot be mapped to a table.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

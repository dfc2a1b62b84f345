/*
 * IOException subtype that adds only a serialization id.
 */
package com.util.bytes;

import java.io.IOException;

public class DataException extends IOException {
    private static final long serialVersionUID = -1616151763072450476L;

}

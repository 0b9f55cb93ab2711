package core.model.bean;

import java.io.Serializable;

/**
 * Marker for the server's JSON beans.
 */
public interface BaseBean extends Serializable {
}

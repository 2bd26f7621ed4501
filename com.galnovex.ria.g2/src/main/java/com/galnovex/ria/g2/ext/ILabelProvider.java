/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.galnovex.ria.g2.ext;

public interface ILabelProvider {

}

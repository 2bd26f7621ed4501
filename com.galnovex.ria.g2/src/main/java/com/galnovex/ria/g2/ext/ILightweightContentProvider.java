/*
 * Supplies tree content: the root elements for a component, then the children of any element.
 */
package com.galnovex.ria.g2.ext;

import com.galnovex.ria.g2.core.RIAComponent;

public interface ILightweightContentProvider {

	Object[] getComponetRootElments(RIAComponent component);

	Object[] getElementsByParent(Object parent);

}

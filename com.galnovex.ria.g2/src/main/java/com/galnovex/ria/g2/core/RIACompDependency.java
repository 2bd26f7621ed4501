/*
 * Holds one dependency entry of a component description: a module name, a component name and two
 * integers, all written as XML attributes by XStream. The depUnitMask field is a bit set: each
 * setDepUnit method ORs in one bit and each isDepUnit method tests one. The unitCode field holds a
 * single value that each set*Unit method overwrites. Every accessor treats a null field as a
 * defined case, so an entry read without these attributes still answers.
 */
package com.galnovex.ria.g2.core;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("dependency")
public class RIACompDependency {

	@XStreamAlias("module")
	@XStreamAsAttribute
	private String module;
	@XStreamAlias("component")
	@XStreamAsAttribute
	private String component;
	/**
	 * Bits are 1 public, 2 client and 4 private. The initial 0 makes all three isDepUnit tests
	 * return false until a bit is set.
	 */
	@XStreamAlias("dep-mask")
	@XStreamAsAttribute
	private Integer depUnitMask = 0;
	@XStreamAlias("unit-code")
	@XStreamAsAttribute
	private Integer unitCode = 0;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public Integer getDepUnitMask() {
		return depUnitMask;
	}

	public void setDepUnitMask(Integer depUnitMask) {
		this.depUnitMask = depUnitMask;
	}

	public void setDepUnitPublic() {
		// A null mask is replaced by the bit alone, since OR on a null Integer would throw on
		// unboxing.
		if (depUnitMask == null) {
			depUnitMask = 1;
		} else {
			// OR keeps bits already set; for example, a mask of 2 becomes 3, so client and public
			// both test true.
			depUnitMask = depUnitMask | 1;
		}

	}

	public void setDepUnitClient() {
		if (depUnitMask == null) {
			depUnitMask = 2;
		} else {
			depUnitMask = depUnitMask | 2;
		}
	}

	public void setDepUnitPrivate() {
		if (depUnitMask == null) {
			depUnitMask = 4;
		} else {
			depUnitMask = depUnitMask | 4;
		}
	}

	public boolean isDepUnitPublic() {
		// A null mask counts as every unit, so this returns true; only a non-null mask without bit
		// 1 gives false.
		if (depUnitMask != null && !((depUnitMask & 1) > 0)) {
			return false;
		}
		return true;
	}

	public boolean isDepUnitClient() {
		if (depUnitMask != null && !((depUnitMask & 2) > 0)) {
			return false;
		}
		return true;
	}

	public boolean isDepUnitPrivate() {
		if (depUnitMask != null && !((depUnitMask & 4) > 0)) {
			return false;
		}
		return true;
	}

	/**
	 * unitCode holds one value rather than flags: 0 standard, 1 public, 2 client, 4 private. A
	 * null unitCode (no unit-code attribute in the XML) counts as standard.
	 */
	public boolean isStandard() {
		if (unitCode == null || unitCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPublicUnit() {
		if (unitCode != null && unitCode == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isClientUnit() {
		if (unitCode != null && unitCode == 2) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPrivateUnit() {
		if (unitCode != null && unitCode == 4) {
			return true;
		} else {
			return false;
		}
	}

	public void setStandard() {
		unitCode = 0;
	}

	public void setPublicUnit() {
		unitCode = 1;
	}

	public void setClientUnit() {
		unitCode = 2;
	}

	public void setPrivateUnit() {
		unitCode = 4;
	}

}

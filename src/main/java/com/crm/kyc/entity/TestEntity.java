/*
 * Field-less class whose equality treats all TestEntity instances alike: equals asks the other
 * object's canEqual, so a subclass overriding canEqual can refuse, while hashCode stays fixed at 1
 * to agree.
 */
package com.crm.kyc.entity;

public class TestEntity {
    public TestEntity() {
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TestEntity)) {
            return false;
        } else {
            TestEntity other = (TestEntity)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TestEntity;
    }

    public int hashCode() {
        return 1;
    }

    public String toString() {
        return "TestEntity()";
    }
}

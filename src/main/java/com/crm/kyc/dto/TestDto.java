/*
 * Empty value type with no fields: every TestDto equals every other TestDto whose canEqual accepts
 * it, hashCode is the constant 1 to match, and toString always prints TestDto().
 */
package com.crm.kyc.dto;

public class TestDto {
    public TestDto() {
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TestDto)) {
            return false;
        } else {
            TestDto other = (TestDto)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TestDto;
    }

    public int hashCode() {
        return 1;
    }

    public String toString() {
        return "TestDto()";
    }
}

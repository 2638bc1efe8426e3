/*
 * Base class for QR decoders that declare the integer type codes they handle. The constructor and
 * the chainable addType collect the codes into one set, and addType skips null. Subclasses
 * implement decode for a given type and code.
 */
package com.calsalio.bind.logic.sdk.callback;

import java.util.HashSet;
import java.util.Set;

public abstract class OnQrDecode {
    private Set<Integer> types = new HashSet<Integer>();

    public OnQrDecode(Integer... types) {
        if (types != null) {
            for (Integer type : types) {
                this.types.add(type);
            }
        }
    }

    public OnQrDecode addType(Integer type) {
        if (type != null) {
            this.types.add(type);
        }
        return this;
    }

    public Set<Integer> getTypes() {
        return types;
    }

    public abstract String decode(Integer type, String qrCode);
}

/*
 * Singleton holding a fixed set of two qualified names. The set is built once when the class
 * loads, and getQualifiers returns that same set on every call.
 */
package app.priderel;

import java.util.Set;

import app.collections.SetFactory;
import app.name.QualifiedName;

public final class InferenceQualifiers {
    public final static InferenceQualifiers INSTANCE = new InferenceQualifiers();
    private final static Set<QualifiedName> qualifiers = SetFactory.setOf(new QualifiedName[]{
            new QualifiedName("kotlin.internal.NoInfer"),
            new QualifiedName("kotlin.internal.Exact")
    });

    private InferenceQualifiers() {

    }

    public final Set<QualifiedName> getQualifiers() {
        return qualifiers;
    }
}

/*
 * Contract for an object that takes nullability and enhancement options, mostly through setters,
 * and exposes a settings object, a forced-qualifier set and two flags.
 */
package app.priderel;

import java.util.Set;

import app.name.QualifiedName;

public interface TypeEnhancementSource {
    void setWarnings(boolean warnings);
    void setDefaults(AnnotationDefaultSettings defaults);

    void setMigration(boolean migration);

    void setIgnoreExpect(boolean ignoreExpect);

    void setLevel(NullabilityLevel level);

    void setStrict(boolean strict);

    void setParameterBounds(Set<? extends TypeParameterBound> collect);

    void setStrictMode(boolean strictMode);

    void setLegacyFlag(boolean legacyFlag);

    void setAttributes(TypeAttributeSet attributes);

    Set<QualifiedName> getForcedQualifiers();

    boolean isTypeEnhanced();

    void setQualifiers(Set<QualifiedName> forcedQualifiers);

    TypeEnhancementSettings getSettings();

    boolean isDefaultEnabled();

    void setNullableDefault(boolean nullableDefault);

    /**
     * These helpers only read switches from getSettings(), so an implementation must return a
     * non-null settings object before either one is called.
     */
    final class TypeEnhancementUtils {
        public static boolean isStrictEnabled(TypeEnhancementSource src) {
            return src.getSettings().isStrictEnabled();
        }

        public static boolean isNullabilityEnabled(TypeEnhancementSource src) {
            return src.getSettings().isNullabilityEnabled();
        }
    }
}

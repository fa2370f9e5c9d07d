/*
 * Base for elements that always report themselves enabled; subclasses supply the rest of
 * BaseElement.
 */
package elements;

public abstract class EnabledElement extends BaseElement {

    @Override
    public boolean isEnabled() {
        return true;
    }

}

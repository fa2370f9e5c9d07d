/*
 * Contract for an owner that supplies its Toolbar and a reset action.
 */
package ui.toolbar;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarOwner {
    Toolbar getToolbar();
    void reset();
}

/*
 * Binding type with no members of its own; all behaviour comes from BindingBase.
 */
package view2;

import binding.BindingBase;

public final class ViewBinderA extends BindingBase {
}

// Stand-in for androidx.databinding.DataBindingComponent, the interface the data binding compiler
// generates into each app (the runtime library refers to it but does not ship it). The app declares
// no instance binding adapters, so the generated interface has no members.
package androidx.databinding;

public interface DataBindingComponent {
}

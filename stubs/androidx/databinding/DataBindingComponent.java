// Stand-in for androidx data binding: the component handed to the bindings (this app has no binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}

// Stands for the DataBindingComponent interface that the data-binding compiler generates for an
// app; this app declares no instance binding adapters, so it has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}

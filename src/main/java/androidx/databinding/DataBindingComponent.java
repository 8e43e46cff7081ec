package androidx.databinding;

/**
 * The component that the data-binding compiler generates for an app; this project binds no
 * adapters through it, so it is empty.
 */
public interface DataBindingComponent {
}

/*
 * Abstract adapter base whose VH parameter is not passed on; the superclass is typed on the plain
 * ViewHolder.
 */
package app.alarm.list;

public abstract class TypedRecyclerAdapter<VH extends androidx.recyclerview.widget.RecyclerView.ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
{}

package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Tree model that also keeps a set of columns for its elements.
 *
 * @param <ElementType> type of the tree elements
 */
public abstract class ElementTreeModel2<ElementType> extends AbstractListModel<ElementType>
{
	@NotNull
	private final ColumnSet<ElementType> elementStore = new ColumnSet<>();

	public ElementTreeModel2( @NotNull final ElementType[] elements ) {
		super( elements );
	}

	public ElementTreeModel2( @NotNull final ElementType[] elements, @Nullable2 final ElementFilter<? super ElementType> filter ) {
		super( elements, filter );
	}

	@NotNull
	public final ColumnSet<ElementType> getElementStore() { return elementStore; }

	@NotNull
	public final ColumnSet<ElementType> getColumns() { return elementStore; }

	/**
	 * Adds the column to the store but does not make it active.
	 */
	public final TreeColumn<ElementType> register( @NotNull final TreeColumn<ElementType> column ) { return elementStore.add( column ); }

	public final TreeColumn<ElementType> addColumn( @NotNull final TreeColumn<ElementType> column ) { return register( column ); }

	/** A column the user can show; registered but not made active, as register. */
	public final TreeColumn<ElementType> addHiddenColumn( @NotNull final TreeColumn<ElementType> column ) { return register( column ); }

	@NotNull
	public final ColumnSet<ElementType> getColumnSet() { return elementStore; }

	@NotNull
	public final ColumnSet<ElementType> getSortState() { return elementStore; }

	public final void setSortState( @Nullable2 final TreeColumn<ElementType> column ) { attach( column ); }

	/**
	 * Registers first, then makes the column the active one.
	 */
	public final void addSortedColumn( @NotNull final TreeColumn<ElementType> column ) { register( column ); attach( column ); }

	public final void setPrimaryColumn( @NotNull final TreeColumn<ElementType> column ) { addSortedColumn( column ); }

	/**
	 * Does not register the column. Use addSortedColumn to do both.
	 */
	public final void attach( @Nullable2 final TreeColumn<ElementType> store ) { elementStore.setActiveColumn( store ); }

}

/*
 * Caches, per element, a node that holds its parent, its loaded children, the subset that is
 * visible and passes the filter, and a leaf flag. All nodes sit in one map keyed by element, with
 * null as the invisible root. Children are pulled lazily from a chain of overridable hooks the
 * first time a getter needs them, then sorted in place by the comparator. A new comparator
 * re-sorts the cached arrays, while a new filter or visibility setting drops the visible-child
 * caches so they are rebuilt on the next read. Swing paths are built by walking parent links up to
 * the root marker, and listeners hear comparator, filter and reset changes as before/after pairs.
 */
package com.alvero.ae.tree;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.cache.ConsumeAction;
import com.alvero.cache.NullKeyMap;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.tree.TreePath;

/**
 * Tree model that caches the children of each element together with their visibility, order and filtering.
 *
 * @param <T> type of elements in the tree model
 */
public abstract class AbstractListModel<T> {

	@NotNull
	protected final Object rootMarker = "root_for_swing";

	/**
	 * The same object as rootMarker: the invisible top of every TreePath.
	 */
	@NotNull
	public final Object root = rootMarker;

	/**
	 * Serves as the array returned when no child passes, and as the type template passed to
	 * toArray for filtered arrays.
	 */
	@NotNull
	public final T[] elements;

	/** The typed empty array (elements), handed out where a node has no children to show. */
	public final T[] emptyChildren;

	/**
	 * Used by getPath().
	 */
	@NotNull
	private final ArrayList<Object> pathBuffer = new ArrayList<>();

	/**
	 * Maps each loaded element to its node; the null key holds the root node, so a missing entry
	 * means the element's parent never had its children loaded.
	 */
	@NotNull
	private final NullKeyMap<T, ElementNode<T>> nodeMap = new NullKeyMap<>( 1024, 0.9f );

	@NotNull
	private final ArrayList<TreeListener<T>> listeners = new ArrayList<>();

	/**
	 * When null, cached arrays keep the order the child hooks returned them in.
	 */
	@Nullable2
	private Comparator<? super T> comparator;

	/**
	 * Used by {@link #computeVisibleChildren}.
	 */
	@NotNull
	private final ArrayList<T> filteredBuffer = new ArrayList<>();

	/**
	 * Raised by beginGuard and lowered by endGuard; while it is above zero, every
	 * getVisibleChildren call logs a warning with a stack trace but still runs.
	 */
	private int guardDepth;

	@Nullable2
	private ElementFilter<? super T> filter;

	/**
	 * Compares by identity, so only the marker object itself maps to the root; any other key is
	 * cast unchecked to T.
	 */
	@Nullable2
	protected T unwrapElement( @NotNull final Object key ) { return key == rootMarker ? null : ( T ) key; }

	@Nullable2
	public final T asElement( @NotNull final Object key ) { return unwrapElement( key ); }

	@Nullable2
	public T fromTreePath( @NotNull final TreePath treePath ) {
		return unwrapElement( Preconditions2.requireNonNull( treePath.getLastPathComponent() ) );
	}

	public AbstractListModel( @NotNull final T[ ] elements, @Nullable2 final ElementFilter<? super T> filter ) {
		this.elements = Preconditions2.requireEmpty( elements );
		this.emptyChildren = this.elements;
		// The root node must exist before setFilter walks the map and before any getter looks up
		// the null key.
		nodeMap.put( null, new ElementNode<>( null ) );
		// Fires a FILTER change, though no listener can be registered yet at this point.
		setFilter( filter );
	}

	public AbstractListModel( @NotNull final T[ ] elements ) { this( elements, null ); }

	public final void reset() {
		// Drops every cached child array and every visibility flag, so the child hooks run again
		// on the next read.
		nodeMap.clear();
		nodeMap.put( null, new ElementNode<>( null ) );
		fireChange( ChangeType.OTHER );
	}

	@Nullable2
	public Comparator<? super T> getComparator() { return comparator; }

	public final void setComparator( @Nullable2 final Comparator<? super T> comparator ) {
		this.comparator = comparator;

		// Clearing the comparator keeps the current order of the cached arrays and notifies no
		// listener.
		if ( comparator == null ) {
			return;
		}

		// Sorts every cached array in place, so arrays handed out earlier change order too; when
		// visibleChildren is the same array as children, it is simply sorted twice.
		nodeMap.forEachValue( new ConsumeAction() {
			@Override
			protected void accept( @NotNull final Object UNUSED ) {
				final ElementNode<T> node = ( ElementNode<T> ) UNUSED;
				if ( node.children != null ) {
					Arrays.sort( node.children, comparator );
				}
				if ( node.visibleChildren != null ) {
					Arrays.sort( node.visibleChildren, comparator );
				}
			}
		} );

		fireChange( ChangeType.COMPARATOR );
	}

	/**
	 * Fetches children only when none are cached, registering a node for each child whose element
	 * field is this element, so getParent can walk upward. With updateVisible it also fills the
	 * visible cache.
	 */
	private void loadChildren( @NotNull final ElementNode<T> node, @Nullable2 final T element, final boolean updateVisible ) {
		T[] children = node.children;

		// initiate node children
		if ( children == null ) {
			// Root children come only from newElementArray(). The default getChildren gives
			// every other element no children.
			children = ( T[] ) ( element == null ? newElementArray() : getChildren( element ) );
			// 1 marks a leaf; 0 leaves the folder state unknown until isLeaf computes it.
			node.visibilityState = ( byte ) ( children.length == 0 ? 1 : 0 );
			final boolean nodeVisible = node.visible;
			for ( final T childElement : children ) {
				final ElementNode<T> childNode = new ElementNode<>( element );
				// A new child starts with its parent's visible flag.
				childNode.visible = nodeVisible; // default value
				// The put result is checked to be empty, so one element may sit at only one place
				// in the tree.
				Preconditions2.requireNull( nodeMap.put( childElement, childNode ) );
			}
			node.children = children;
			// Sorting after the nodes are registered is harmless, since the map is keyed by
			// element, not by position.
			if ( comparator != null ) {
				Arrays.sort( children, comparator );
			}
		}

		// The visible list is derived from the children already cached, not fetched again.
		if ( updateVisible && node.visibleChildren == null ) {
			node.visibleChildren = computeVisibleChildren( children );
			node.visibilityState = ( byte ) ( node.visibleChildren.length == 0 ? 1 : 0 );
		}
	}

	/**
	 * Keeps the children whose node is visible and that pass the filter. For example, [a, b, c]
	 * with b hidden gives a new array [a, c]; if all three pass, the same children array is
	 * returned and shared with the cache.
	 */
	@NotNull
	private T[] computeVisibleChildren( @NotNull final T[] children ) {
		if ( children.length == 0 ) {
			return children;
		} else {
			// reuse the given or the empty array where possible
			filteredBuffer.clear();
			for ( final T child : children ) {
				// getNode cannot fail here, since loadChildren registered every child beforehand.
				if ( getNode( child ).visible && passesFilter( child ) ) {
					filteredBuffer.add( child );
				}
			}
			if ( filteredBuffer.isEmpty() ) {
				return elements;
			} else if ( filteredBuffer.size() == children.length ) {
				return children;
			}
			return filteredBuffer.toArray( elements );
		}
	}

	/**
	 * Throws for an element whose parent's children were never loaded or were dropped by reset;
	 * the message names the current thread.
	 */
	@NotNull
	private ElementNode<T> getNode( @Nullable2 final T element ) {
		final ElementNode<T> node = nodeMap.get( element );
		if ( node == null ) {
			throw new UnexpectedValueException( "element=" + element + "; thread=" + Thread.currentThread() );
		}
		return node;
	}

	public final boolean containsElement( @Nullable2 final T element ) {
		// Null is contained after construction and after reset, because both re-add the root node.
		return nodeMap.get( element ) != null;
	}

	/**
	 * The root elements; getRootItems() unless a subclass overrides this.
	 */
	@NotNull
	protected Object[] newElementArray() { return getRootItems(); }

	/**
	 * Root elements under the name some subclasses override; none by default.
	 */
	@NotNull
	protected Object[] getRootItems() { return getRootElements(); }

	/**
	 * Each root hook delegates to the next one, ending at elements(), so a subclass may override
	 * any single name in the chain.
	 */
	@NotNull
	protected Object[] getRootElements() { return loadChildren(); }

	@NotNull
	protected Object[] loadChildren() { return getRootNodes(); }

	/** Root elements under more names subclasses override (getRootNodes, getItems). */
	@NotNull
	protected Object[] getRootNodes() { return getItems(); }

	@NotNull
	protected Object[] getItems() { return getElements(); }

	@NotNull
	protected Object[] getElements() { return elements(); }

	/** The last link of the root chain: the elements given to the constructor. */
	@NotNull
	protected T[] elements() { return elements; }

	/**
	 * Each child hook delegates to the next one, ending at children(), which returns the elements
	 * array.
	 */
	@NotNull
	protected Object[] getChildren( @NotNull final Object element ) { return getChildItems( element ); }

	@NotNull
	protected Object[] getChildItems( @NotNull final Object element ) { return childrenOf( element ); }

	@NotNull
	protected Object[] childrenOf( @NotNull final Object element ) { return getChildElements( element ); }

	@NotNull
	protected Object[] getChildElements( @NotNull final Object element ) { return childElements( element ); }

	/** Children under more names subclasses override; none by default. */
	@NotNull
	protected Object[] childElements( @NotNull final Object element ) { return getDefaultChildren( element ); }

	@NotNull
	protected Object[] getDefaultChildren( @NotNull final Object element ) { return children( element ); }

	@NotNull
	protected Object[] children( @NotNull final Object element ) { return elements; }

	/**
	 * The identity under which an element is known to the model's users; the element itself by
	 * default.
	 */
	@NotNull
	public Object keyOf( @NotNull final T element ) { return nameOf( element ); }

	/** The key hook under the name some subclasses override (a row's name as its key). */
	@NotNull
	public Object nameOf( @NotNull final T element ) { return getKey( element ); }

	/** The key hook under the names some subclasses override (getKey, wrapElement). */
	@NotNull
	public Object getKey( @NotNull final Object element ) { return methodOf( element ); }

	/** The key hook under the name a callee list overrides (a row known by its method). */
	@NotNull
	public Object methodOf( @NotNull final Object element ) { return getValueFor( element ); }

	/** The key of an item under the name some subclasses override; the item itself by default. */
	@NotNull
	public Object getValueFor( @NotNull final Object item ) { return wrapElement( item ); }

	/**
	 * Loads the children and the visible cache if either is missing, then returns the cached
	 * visible array itself, so changing it would change the cache.
	 */
	@NotNull
	public final T[] getVisibleChildren( @Nullable2 final T element ) {
		if ( guardDepth > 0 ) {
			Logger2.warn( "GuardIllegalGetChildrenCalls", new Exception() );
		}
		final ElementNode<T> node = getNode( element );
		if ( node.children == null || node.visibleChildren == null ) {
			loadChildren( node, element, true );
		}

		Preconditions2.requireNonNull( node.children );
		Preconditions2.requireNonNull( node.visibleChildren );
		return node.visibleChildren;
	}

	/**
	 * Unlike getVisibleChildren, this never calls a child hook: it returns null for a node whose
	 * children were never fetched, and otherwise fills the visible cache if needed.
	 */
	@Nullable2
	public final T[] getLoadedChildren( @Nullable2 final T element ) {
		final ElementNode<T> node = getNode( element );
		if ( node.children != null ) {
			loadChildren( node, element, true );
			return node.visibleChildren;
		}
		return null;
	}

	/**
	 * Loads children without computing the visible subset, so neither filters nor visibility flags
	 * are consulted.
	 */
	@NotNull
	public final T[] getAllChildren( @Nullable2 final T element ) {
		final ElementNode<T> node = getNode( element );
		if ( node.children == null ) {
			loadChildren( node, element, false );
		}
		Preconditions2.requireNonNull( node.children );
		return node.children;
	}

	/**
	 * Reads the cache only; null means the children are not loaded yet.
	 */
	@Nullable2
	public final T[] getRawChildren( @Nullable2 final T element ) {
		final ElementNode<T> node = getNode( element );
		return node.children;
	}

	@NotNull
	public final T[] getRootVisibleChildren() {
		return getVisibleChildren( null );
	}

	@NotNull
	public final T[] getRoots() { return getRootVisibleChildren(); }

	@NotNull
	public final T[] getChildren() { return getRootVisibleChildren(); }

	@NotNull
	public final T[] getSiblings( @NotNull final T element ) {
		// A root-level element has parent null, so its siblings are the root's visible children.
		return getVisibleChildren( getParent( element ) );
	}

	// set visibility of all nodes and clear visibility cache
	final void setAllVisible( final boolean visible ) {
		// Covers the root node too. The leaf state survives only for loaded nodes with no
		// children, and every other node drops back to unknown; no change event is fired.
		nodeMap.forEachValue( new ConsumeAction() {
			protected void update( @NotNull final ElementNode<T> node ) {
				node.visible = visible;
				node.visibleChildren = null;
				node.visibilityState = ( byte ) ( node.children != null && node.children.length == 0 ? 1 : 0 );
			}

			@Override
			protected void accept( @NotNull final Object UNUSED ) { update( ( ElementNode<T> ) UNUSED ); }
		} );
	}

	final boolean passesFilter( @NotNull final T element ) {
		return accepts( element );
	}

	/** Whether the row filter lets the element through (no filter lets all through); subclasses may narrow it. */
	@SuppressWarnings( "unchecked" )
	protected boolean accepts( @NotNull final Object element ) {
		return filter == null || filter.accept( ( T ) element );
	}

	@Nullable2
	public final ElementFilter<? super T> getFilter() { return filter; }

	public final void setRowFilter( @Nullable2 final ElementFilter<? super T> filter ) { setFilter( filter ); }

	public final void setFilter( @Nullable2 final ElementFilter<? super T> filter ) {
		this.filter = filter;
		// clear visibility cache
		nodeMap.forEachValue( new ConsumeAction() {
			protected void update( @NotNull final ElementNode<T> node ) {
				node.visibleChildren = null;
				node.visibilityState = ( byte ) ( node.children != null && node.children.length == 0 ? 1 : 0 );
			}

			@Override
			protected void accept( @NotNull final Object UNUSED ) { update( ( ElementNode<T> ) UNUSED ); }
		} );
		fireChange( ChangeType.FILTER );
	}

	public boolean shouldExpand( @NotNull final Object element, final int depth ) {
		// Returns false for every element unless overridden.
		return false;
	}

	public void processExtra( @NotNull final Object element, final int depth, @NotNull final Object extra ) {
		// Subclasses that pass extra data must override this.
		throw new UnsupportedOperationException();
	}

	final boolean isVisible( @NotNull final T value ) {
		return getNode( value ).visible;
	}

	final void setVisible( @Nullable2 final T element, final boolean visible ) {
		final ElementNode<T> node = getNode( element );
		// Only the flag changes; visible lists already cached keep their contents until a filter
		// or visibility reset clears them.
		node.visible = visible;
	}

	//
	// listeners.

	public final void fireElementAdded( @NotNull final T element ) {
		for ( final TreeListener<T> listener : listeners ) {
			listener.onElementAdded( this, element );
		}
	}

	/**
	 * Every listener gets beforeChange before any listener gets afterChange.
	 */
	final void fireChange( @NotNull final ChangeType type ) {
		for ( final TreeListener<T> listener : listeners ) {
			listener.beforeChange( this, type );
		}
		for ( final TreeListener<T> listener : listeners ) {
			listener.afterChange( this, type );
		}
	}

	public final boolean isLeaf( @Nullable2 final T element ) {
		// The root (null) is never a leaf and a HeaderMarker always is, and neither case touches
		// the node map.
		if ( element == null ) {
			return false;
		} else if ( element instanceof HeaderMarker ) {
			return true;
		}
		final ElementNode<T> node = getNode( element );
		final byte visibilityState = node.visibilityState;

		// 1 and -1 are cached answers; 0 falls through to a full computation.
		if ( visibilityState == 1 ) {
			return true;
		} else if ( visibilityState == -1 ) {
			return false;
		}
		// computeIsLeaf may load children, which resets the state to 0 or 1, so the result is
		// written back afterwards, with -1 for a folder.
		final boolean isLeaf = computeIsLeaf( element );
		node.visibilityState = ( byte ) ( isLeaf ? 1 : -1 );
		return isLeaf;
	}

	protected boolean computeIsLeaf( @NotNull final T element ) {
		return getVisibleChildren( element ).length == 0;
	}

	/**
	 * Compares by identity, not equals, and returns -1 when the child is not among the visible
	 * children.
	 */
	public final int indexOfChild( @Nullable2 final T element, @NotNull final T child ) {
		final T[] siblings = getVisibleChildren( element );
		for ( int i = 0; i < siblings.length; i++ ) {
			if ( child == siblings[ i ] ) {
				return i;
			}
		}
		return -1;
	}

	@Nullable2
	public final T getParent( @Nullable2 final T element ) {
		return element == null ? null : getNode( element ).element;
	}

	/**
	 * Example: c under b under root-level a gives the buffer [c, b, a, marker], which reverses to
	 * [marker, a, b, c]. Null yields a path holding only the marker.
	 */
	@NotNull
	public final TreePath getPath( @Nullable2 T element ) {
		if ( !containsElement( element ) ) {
			throw new UnexpectedValueException( element );
		}

		// The buffer is a shared field, so a nested or concurrent call would find it non-empty.
		Preconditions2.requireEmptyList( pathBuffer );
		while ( element != null ) {
			pathBuffer.add( element );
			element = getParent( element );
		}
		pathBuffer.add( rootMarker );
		Collections.reverse( pathBuffer );

		final TreePath path = new TreePath( pathBuffer.toArray( ArrayUtil.EMPTY_OBJECTS ) );
		// Emptied so the next call passes the emptiness check.
		pathBuffer.clear();
		return path;
	}

	@NotNull
	public final TreePath getRootPath() {
		return new TreePath( rootMarker );
	}

	/**
	 * Appends without a duplicate check, so a listener added twice hears each event twice.
	 */
	public final void perform( @NotNull final TreeListener<T> listener ) {
		listeners.add( listener );
	}

	public final void prepare( @NotNull final TreeListener<T> listener ) {
		// Fails when the listener was never added.
		Preconditions2.requireTrue( listeners.remove( listener ) );
	}

	static final class ElementNode<T> {

		/**
		 * The parent of the element this node is keyed under, not that element itself; null for
		 * the root and for root-level elements.
		 */
		@Nullable2
		private final T element;

		/**
		 * Null until loaded.
		 */
		@Nullable2
		private T[] children;

		/**
		 * Null until computed, and again after a filter or visibility change.
		 */
		@Nullable2
		private T[] visibleChildren;

		/** 0: unknown 1: leaf -1: folder */
		private byte visibilityState;

		/**
		 * Read by computeVisibleChildren when the parent's visible list is built.
		 */
		private boolean visible = true;

		ElementNode( @Nullable2 final T element ) { this.element = element; }

	}

	/**
	 * Starts a chain of hooks that ends at addEvent, which adds nothing; a subclass overrides one
	 * name in the chain to add keys.
	 */
	public void collectElements( @NotNull final HashSet<Object> keySet, @NotNull final T element ) { collectItems( keySet, element ); }

	public void collectItems( @NotNull final HashSet<Object> keySet, @NotNull final T element ) { collectInto( keySet, element ); }

	/** The subclasses override one of these hook names (collectItems, collectInto, collectRows, addToSet, addEvent). */
	public void collectInto( @NotNull final HashSet<Object> keySet, @NotNull final Object element ) { collectRows( keySet, element ); }

	@SuppressWarnings("unchecked")
	public void collectRows( @NotNull final HashSet<Object> keySet, @NotNull final Object element ) { addToSet( keySet, ( T ) element ); }

	public void addToSet( @NotNull final HashSet<Object> keySet, @NotNull final T element ) { addEvent( keySet, element ); }

	public void addEvent( @NotNull final HashSet<Object> keySet, @NotNull final Object element ) {}

	public boolean isEnabled() {return true;}

	/**
	 * The last link of the key chain started by keyOf.
	 */
	@NotNull
	public Object wrapElement( @NotNull final Object element ) {
		return element;
	}

	/** Listener registration under the names callers use (perform adds, prepare removes). */
	public final void addListener( @NotNull final TreeListener<T> listener ) { perform( listener ); }

	public final void removeListener( @NotNull final TreeListener<T> listener ) { prepare( listener ); }

	public final boolean containsNode( @Nullable2 final T element ) { return containsElement( element ); }

	public final int indexOf( @Nullable2 final T element, @NotNull final T child ) { return indexOfChild( element, child ); }

	@Nullable2
	public final T getParentOf( @Nullable2 final T element ) { return getParent( element ); }

	public final T parentOf( @Nullable2 final T element ) { return getParent( element ); }

	public enum ChangeType {
		COMPARATOR,

		FILTER,

		GOOGL,

		OTHER
	}

	public interface TreeListener<T> {
		default void onElementAdded( @NotNull final AbstractListModel<T> treeView, @NotNull final T element ) {
		}

		default void beforeChange( @NotNull final AbstractListModel<T> listModel, @NotNull final ChangeType type ) {}

		default void afterChange( @NotNull final AbstractListModel<T> listModel, @NotNull final ChangeType type ) {}
	}

	/**
	 * Accepts every element, so the whole visible tree is loaded depth-first.
	 */
	public void traverseAll() {
		new TreeTraverser<T>( this ) {
			@Override
			protected boolean acceptElement( @NotNull final T element ) {
				return true;
			}
		}.traverse();
	}

	/**
	 * Calls must pair up with endGuard; the counter is not clamped at zero.
	 */
	final void beginGuard() { guardDepth++; }

	final void endGuard() { guardDepth--; }

	void printAll() {
		// Prints each cached node's key with its visible flag; the callback returns true for every
		// entry.
		nodeMap.forEachEntry( ( key, value ) -> {
			System.out.println( key + " -> " + ( "visible = " + value.visible ) );
			return true;
		} );
	}

	private void printNode( @Nullable2 final T node, final int level ) {
		// The indentation goes to standard output while the text goes to the logger, so the two
		// can appear apart.
		for ( int i = 0, N = level * 2; i < N; i++ ) {
			System.out.print( ' ' );
		}
		final ElementNode<T> elementNode = getNode( node );
		Logger2.info( node + "; visible = " + elementNode.visible );
		// Loads visible children as it recurses, so dumping also fills the caches.
		for ( final T child : getVisibleChildren( node ) ) {
			printNode( child, level + 1 );
		}
	}

	void dump() {
		printNode( null, 0 );
	}
}

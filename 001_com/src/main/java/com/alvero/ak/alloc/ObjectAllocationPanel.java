/*
 * Shows object allocation results as a table fed by an AllocationSource over the database, and
 * keeps that table current. The constructor builds the view, places it in a scroll pane and
 * installs file-chooser actions. It also registers three context providers that read the selected
 * item's class, method and method reference. A subscription to database context changes, active
 * while the panel is showing and delivered on the EDT, refreshes the view on each change, and
 * removeNotify disposes it when the panel leaves the hierarchy.
 */
package com.alvero.ak.alloc;

import com.alvero.actions.MenuFactory;
import com.alvero.rx.Disposables;
import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.overview.ComponentView;
import com.alvero.ak.action.ActionGroup;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.reference.ClassRef;
import com.alvero.util2.ThreadAsserts;
import com.alvero.rx.EdtScheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectAllocationPanel extends JPanel implements ComponentView<AllocationSource.Item>
{
  @NotNull
  private final DataView<AllocationSource.Item> view;

  @NotNull
  private final Disposable subscription;

  /**
   * Must run on the EDT unless the thread assertions allow otherwise; create supplies the settings
   * key, export title, file tools menu and the message shown while the table is empty.
   */
  private ObjectAllocationPanel( @NotNull AppComponent2 app, @NotNull Database database, @NotNull String context, @NotNull ExportSection export, @NotNull ActionGroup actions, @NotNull String message )
  {
    super( new GridBagLayout() );

    ThreadAsserts.assertOnEdtUnlessAllowed();

    AllocationSource source = new AllocationSource( database, app.getThreadPool() );

    this.view = new ViewBuilder<AllocationSource.Item>().source( source ).emptyText( message ).export( export ).settings( app.getRegistry(), context ).build();

    add( new TableScrollPane( this.view ), new GridConstraints( 0, 1, 3, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH ) );

    FileChooserHelper.install( this.view, actions );

    // Each provider is called later with whatever is selected at that time, so each returns null
    // when nothing is selected.
    ComponentContextFactory.register( this.view, PropertyKeys.CLASS_REF, ObjectAllocationPanel.this::resolveSnapshot );
    ComponentContextFactory.register( this.view, PropertyKeys.METHOD, ObjectAllocationPanel.this::resolveTree );
    ComponentContextFactory.register( this.view, PropertyKeys.METHOD_REF, ObjectAllocationPanel.this::resolveEntry );

    // observeOn moves updates onto the EDT, which onUpdate asserts before refreshing the view.
    this.subscription = Disposables.whileShowing( database.contextChanges(), this ).observeOn( EdtScheduler.edt() ).subscribe( ObjectAllocationPanel.this::onUpdate );
  }

  @Override
  public void removeNotify()
  {
    // Disposing here stops further refreshes once the panel is removed from its parent.
    Disposables.dispose( this.subscription );

    super.removeNotify();
  }

  @NotNull
  public static ObjectAllocationPanel create( @NotNull AppComponent2 app, @NotNull Database database )
  {
    return new ObjectAllocationPanel( app, database, "alloc-object-counting", new ExportSection( "Allocated objects" ), MenuFactory.createFileToolsMenu( app ), "Results will appear automatically if object allocation profiling is started" );
  }

  @Nullable
  private ClassRef resolveSnapshot()
  {
    AllocationSource.Item e = this.view.getSelectedItem();

    return e != null ? e.getClassName() : null;
  }

  @Nullable
  private Method resolveTree()
  {
    AllocationSource.Item record = this.view.getSelectedItem();

    return record != null ? record.getMethod() : null;
  }

  @Nullable
  private MethodRef resolveEntry()
  {
    var e = this.view.getSelectedItem();

    if( e != null )
    {
      var method = e.getMethod();

      if( method != null )
      {
        // A method reference is built only when the selected item has a method, and it carries the
        // item's alternate index.
        return MethodRef.create( method, e.getAltIndex() );
      }
    }

    return null;
  }

  private void onUpdate( @NotNull ProfilingContext ctx )
  {
    ThreadAsserts.assertOnEdt();

    this.view.refresh();
  }

  @Override
  @NotNull
  public JComponent getComponent()
  {
    return this;
  }

  @Override
  @NotNull
  public DataView<AllocationSource.Item> getView()
  {
    return this.view;
  }
}

package com.alvero.ae.inspection.heap;

/**
 * Supplies the results computed when the provider was constructed.
 */
public abstract interface FindingsProvider
{
  /** The results, under the names the providers implement (getGroups, getRows, getNodes). */
  public default Inspection.InspectionResult[] getResults() { return getGroups(); }

  public default Inspection.InspectionResult[] getGroups() { return getRows(); }

  public default Inspection.InspectionResult[] getRows() { return getNodes(); }

  public default Inspection.InspectionResult[] getNodes() { throw new UnsupportedOperationException(getClass().getName() + " supplies no results"); }
}

package com.alvero.ae.inspection.heap;

/**
 * Supplies the results computed when the provider was constructed.
 */
public abstract interface FindingsProvider
{
  public abstract Inspection.InspectionResult[] getResults();
}

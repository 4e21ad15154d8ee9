/*
 * Carries no data and no equals override, so keys match by identity.
 */
package com.alvero.ae.context;

public class DataKey<DataType>
{
}

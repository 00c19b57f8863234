/*
 * Empty class; it declares no fields or methods and carries no data.
 */
package com.fennenor.model;

public class NeighborPlotUserNeighborLocationModel {
}

/*
 * Pairs a string value with its label, and equality compares both fields.
 */
package pl.sybebex.sartrack.data.remote

data class ValueLabel(val value: String, val label: String)

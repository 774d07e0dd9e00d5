/*
 * A marker interface with no members; implementing it only tags a type.
 */
package com.pelraria.busniess.union.callback

interface UnionCloseListener

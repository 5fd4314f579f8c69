/*
 * Subclasses the library BaseViewModel and adds no members of its own.
 */
package com.calvimex.cochat.network;

import com.calvimex.appbase.network.BaseViewModel;

public class CBaseViewModel extends BaseViewModel {
}

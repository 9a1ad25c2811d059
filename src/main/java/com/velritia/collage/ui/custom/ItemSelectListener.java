/*
 * Callback that receives a fragment together with the edit result produced for a selected item.
 */
package com.velritia.collage.ui.custom;

import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.tusdk.custom.EditResult;

public interface ItemSelectListener {

    void onItemSelected(BaseFragment fragment, EditResult editResult);
}

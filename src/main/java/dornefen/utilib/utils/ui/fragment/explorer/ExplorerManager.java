/*
 * Receives a choose result: checked items on confirm, or null when backing out at the root.
 */
package dornefen.utilib.utils.ui.fragment.explorer;

import android.support.annotation.Nullable;

import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import java.util.List;

public interface ExplorerManager {
    void onChooseResult(int requestCode, @Nullable List<DummyContent.FileItem> files);
}

/*
 * Lets a drag origin receive its controller and learn each drop's outcome.
 */
package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.view.View;

public interface DragSource {
    void onDropCompleted(View target, boolean success);
   
    void setDragController(DragController controller);
}

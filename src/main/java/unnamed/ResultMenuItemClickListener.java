/*
 * Popup menu listener for one result card that holds the card's ImageData and list position and,
 * for the remove item, hands both to the adapter's confirmation dialog.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import co.lorderix.lorderix.adapter.AllResultListAdapter;
import co.lorderix.lorderix.database.model.ImageData;

import com.lorderix.lorderix.R;

// The result card's menu: "remove" asks before deleting the card.
public class ResultMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public AllResultListAdapter adapter;
    public ImageData data;
    public int position;

    public ResultMenuItemClickListener(AllResultListAdapter adapter, ImageData data, int position) {
        this.adapter = adapter;
        this.data = data;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.remove) {
            adapter.showRemoveCardDialog(data, position);
            // Returning true marks the click as handled; other items return false, so the menu's
            // default handling still applies.
            return true;
        }
        return false;
    }
}

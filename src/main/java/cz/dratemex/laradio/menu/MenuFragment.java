/*
 * Routes the action-bar home (Up) item to MainActivity.show and passes every other menu item to
 * the base fragment.
 */
package cz.dratemex.laradio.menu;

import android.view.MenuItem;

import cz.dratemex.laradio.MainActivity;

public class MenuFragment extends BaseMenuFragment {
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:// native back menu item
        MainActivity.show(getActivity());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}

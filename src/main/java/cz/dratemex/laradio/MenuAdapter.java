package cz.dratemex.laradio;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.laradio.framework.Item;

import java.util.ArrayList;

/**
 * Pager adapter for the menu, four icons per page
 * 
 */

public class MenuAdapter extends PagerAdapter{

	/**
	 * Items are paged four per page, so item i appears on page i / 4.
	 */
	private ArrayList<ReducedDeviceType> objects;
	private LayoutInflater mInflater;
	private Context c;
	private View.OnClickListener listener;
	private OnInstantiateIconListener instListener;
	private Item.ItemMode mMode;
	private ReducedDeviceType mStart;
	
	//Provazání dat
	public MenuAdapter(Context c, ArrayList<ReducedDeviceType> objects, FragMenu menu,Item.ItemMode mode,ReducedDeviceType start) {
		this.objects = objects;
		mInflater = LayoutInflater.from(c); //získání inflateru
		this.c = c;
		// menu must implement both View.OnClickListener and OnInstantiateIconListener, or these
		// casts throw ClassCastException.
		this.listener = (View.OnClickListener)menu;
		this.instListener = (OnInstantiateIconListener)menu;
		mMode = mode;
		mStart = start;
	}
	
	  @Override
	  public int getCount() {
	    // This is the ceiling of size / 4: 9 items give 2 + 1 = 3 pages, 8 items give 2, and an
	    // empty list gives 0.
	    int rm = objects.size() / 4; //pocitani počtu položek (4 položky = 1-4 view ve view pageru)
	    return rm + (objects.size() % 4 == 0 ? 0 : 1);
	  }
	 
	  @Override
	  public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the page layout itself as its key, so an identity check is
	    // enough.
	    return view == object;
	  }
	 
	  @Override
	  public void startUpdate(View container) {}
	 
	  @Override
	  public Object instantiateItem(View container, int position) {
	    LinearLayout root = new LinearLayout(c); 
	 
	    // Page p holds items 4p to 4p+3 and stops at the end of the list. For example, page 2 of 9
	    // items holds only item 8.
	    for (int i = 4*position; i < 4*position + 4 && i!=objects.size(); i++) { 
	    		//zde už podle JE to obrázku a textu a nřebo šipky
	    		View v;
	    		
	    		// An arrow entry gets no tag, so its clicks are told apart by the two arrow view
	    		// ids.
	    		if(objects.get(i)==ReducedDeviceType.arrow){ //pokud je to šipka
	    			v = mInflater.inflate(R.layout.menu_arrow, root, false);
	    			v.findViewById(R.id.menuArrowLeft).setOnClickListener(listener);
	    			v.findViewById(R.id.menuArrowRight).setOnClickListener(listener);
	    		}
	    		else{ //je to normální item
	    			v = mInflater.inflate(R.layout.menu_icon, root, false); 
	        		v.setOnClickListener(listener); //tady se nastaví listener
	        		// The tag carries the device type, so the shared listener knows which icon was
	        		// clicked.
	        		v.setTag(objects.get(i));
	        		if(mMode == Item.ItemMode.zone || mMode == Item.ItemMode.energy || mMode == Item.ItemMode.ir){
	        			// INVISIBLE rather than GONE, so the bar still takes up its space.
	        			v.findViewById(R.id.menuBar).setVisibility(View.INVISIBLE);
	        		}
	        		
	        		// Indexes used below: [0] normal icon, [1] highlighted icon, [2] text
	        		// resource.
	        		int[] customValues = FragMenu.getCustomizeValue(objects.get(i));
	        		if(mStart != null && mStart == objects.get(i)){//pokud je to první zobrazený
	        			customizeView(v,customValues,true);
	        			// Only the start icon is reported to the menu.
	        			instListener.OnInstantiateIcon(v);
	        		}
	        		else{
	        			customizeView(v,customValues,false);
	        		}
	    		}
	        	
	        	root.addView(v); // Tady se to každý vrátí tedy se to bude podle mene akorát jestli je to šipka nebo obrázek
	      }
	 
	    ((ViewPager)container).addView(root); // Tady to prida do viewpageru
	    return root; //tady tu liniearlayout vreatí zpátky
	  }

	  /**
	   * This only affects pages instantiated after the call. Pages already built keep their look.
	   */
	  public void setActualView(ReducedDeviceType actual){
		  mStart = actual;
	  }
	  
	  private void customizeView(View v,int[] values,boolean startItem){ //nastaví ikonu, pozadí a text
		  ImageView iv = (ImageView)v.findViewById(R.id.menuIcon);
		  TextView tv = (TextView)v.findViewById(R.id.menuText);
		  if(!startItem){
			  iv.setImageResource(values[0]);
			  v.setBackgroundResource(0); // odebereme pozadí
		  }
		  else{
			  iv.setImageResource(values[1]);
			  v.setBackgroundResource(R.drawable.pozadi_svetly_pruh_pod_tlacitky); // přidáme pozadí
		  }
		  tv.setText(values[2]);
		  
		  
	  }
	  
	  @Override
	  public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	 
	  @Override
	  public Parcelable saveState() {
	    // Nothing is saved, so restoreState has nothing to restore.
	    return null;
	  }
	 
	  @Override
	  public void finishUpdate(View container) {}
	 
	  @Override
	  public void destroyItem(View container, int position, Object object) {
	    ((ViewPager) container).removeView((LinearLayout) object);
	  }

	  //místo zděděnosti, interface !!!
	  public interface OnInstantiateIconListener{
		 public void OnInstantiateIcon(View v);
	  }
}

/*
 * Static helpers for toasts, dp-to-pixel conversion, sorting a list of maps by one key, and
 * copying a map's keys into a list.
 */
package gold.akamako.globy.digital;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SketchwareUtil {
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses the display density: 10 dp on a density 2.0 screen gives 20.0 px.
	 */
	public static float getDip(Context _context, int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, _context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Sorts in place, and every map needs a non-null value under _key. Text compares as strings,
	 * so "10" sorts before "9". With _isNumber, each value must parse as a double.
	 */
	public static void sortListMap(final ArrayList<HashMap<String, Object>> _listMap, final String _key, final boolean _isNumber, final boolean _ascending) {
		Collections.sort(_listMap, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> _compareMap1, HashMap<String, Object> _compareMap2) {
				int _result;
				if (_isNumber) {
					_result = Double.compare(Double.parseDouble(_compareMap1.get(_key).toString()), Double.parseDouble(_compareMap2.get(_key).toString()));
				}
				else {
					_result = _compareMap1.get(_key).toString().compareTo(_compareMap2.get(_key).toString());
				}
				return _ascending ? _result : -_result;
			}
		});
	}
	
	public static void getAllKeysFromMap(Map<String, Object> _map, ArrayList<String> _output) {
		_output.clear();
		_output.addAll(_map.keySet());
	}
}

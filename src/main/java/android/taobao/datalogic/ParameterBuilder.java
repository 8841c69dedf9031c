package android.taobao.datalogic;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

import java.util.LinkedList;
import java.util.Map;

/**
 * Makes the Parameter of each page that ListDataLogic loads and follows which pages its memory
 * window holds. Pages are numbered from 0 at the head of the list. A page taken off the head of
 * the window keeps its Parameter, so going back asks (and hits the cache) with the same one.
 * The list is finished when its last page in the window is shorter than pageSize, or when the
 * items up to it reach the total the server gave.
 */
public abstract class ParameterBuilder {
	public int pageSize = 20;
	protected Parameter param;
	/**
	 * Stays -1 until a page carries a total of 0 or more; see fill.
	 */
	private int totalNum = -1;
	/** The pages in the memory window, head first. */
	private final LinkedList<Slot> window = new LinkedList<Slot>();
	/** The pages taken off the head of the window, the nearest last. */
	private final LinkedList<Slot> before = new LinkedList<Slot>();

	/**
	 * One page of the list: the Parameter it was asked with, the page while it is in the window,
	 * and its item count. The count stays after the page is let go, so isFinish can still add it
	 * up.
	 */
	private static class Slot {
		final Parameter param;
		PageDataObject page;
		int count;

		Slot(Parameter param) {
			this.param = param;
		}
	}

	/**
	 * The Parameter of the page at index (from 0); previous is the page before it, null for the
	 * first page.
	 */
	protected abstract Parameter pageParam(int index, PageDataObject previous);

	/** The base parameters with the given paging keys added. */
	protected Parameter withParams(String... keyValues) {
		Parameter p = new Parameter();
		if (param != null) {
			// The base keys go in first, then the paging keys.
			for (Object o : param.getKeyValueArray()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				p.putParam((String) e.getKey(), (String) e.getValue());
			}
		}
		// A trailing key with no value is left out.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			p.putParam(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	public synchronized void setParam(Parameter param) {
		this.param = param;
	}

	public synchronized void setPageSize(int size) {
		pageSize = size;
	}

	public synchronized int getPageSize() {
		return pageSize;
	}

	/** The total the server gave, -1 when unknown. */
	public synchronized int getTotalNum() {
		return totalNum;
	}

	/**
	 * Forgets every page and the total; param and pageSize stay.
	 */
	public synchronized void clearState() {
		window.clear();
		before.clear();
		totalNum = -1;
	}

	public synchronized Parameter getOriginPageParam() {
		return pageParam(0, null);
	}

	public synchronized Parameter getNxtPageParam() {
		// The index counts every page passed. With two pages off the head and three in the window,
		// the next page is index 5.
		return pageParam(before.size() + window.size(), window.isEmpty() ? null : window.getLast().page);
	}

	/** null at the head of the list. */
	public synchronized Parameter getPrePageParam() {
		// The Parameter of the page right before the window's first.
		return before.isEmpty() ? null : before.getLast().param;
	}

	public synchronized Parameter getFstPageParam() {
		return window.isEmpty() ? null : window.getFirst().param;
	}

	public synchronized Parameter getLstPageParam() {
		return window.isEmpty() ? null : window.getLast().param;
	}

	/** Adds the page after the window's last (the one getNxtPageParam named). */
	public synchronized boolean putLstPage(PageDataObject page) {
		if (page == null) {
			return false;
		}
		// Taken before addLast, since getNxtPageParam counts the window as it is now.
		Slot slot = new Slot(getNxtPageParam());
		fill(slot, page);
		window.addLast(slot);
		return true;
	}

	/** Adds the page before the window's first; false at the head of the list. */
	public synchronized boolean putFstPage(PageDataObject page) {
		if (page == null || before.isEmpty()) {
			return false;
		}
		// The slot taken off the head is reused, so its Parameter is the one first asked with.
		Slot slot = before.removeLast();
		fill(slot, page);
		window.addFirst(slot);
		return true;
	}

	public synchronized void removeFstPage(PageDataObject page) {
		if (!window.isEmpty()) {
			Slot slot = window.removeFirst();
			// The page is let go, but count stays for isFinish.
			slot.page = null;
			before.addLast(slot);
		}
	}

	public synchronized void removeLstPage(PageDataObject page) {
		if (!window.isEmpty()) {
			// The tail slot is dropped whole; getNxtPageParam builds its Parameter again from the
			// new last page.
			window.removeLast();
		}
	}

	public synchronized boolean isRechBegin() {
		return before.isEmpty();
	}

	public synchronized boolean isFinish() {
		// A list with nothing loaded is not finished.
		if (window.isEmpty()) {
			return false;
		}
		// A short last page ends the list, e.g. 13 items with pageSize 20.
		if (window.getLast().count < pageSize) {
			return true;
		}
		if (totalNum < 0) {
			return false;
		}
		int loaded = 0;
		for (Slot s : before) {
			loaded += s.count;
		}
		for (Slot s : window) {
			loaded += s.count;
		}
		// Pages off the head count too: 40 before plus 60 in the window against a total of 100 is
		// finished.
		return loaded >= totalNum;
	}

	private void fill(Slot slot, PageDataObject page) {
		slot.page = page;
		slot.count = page.data == null ? 0 : page.data.length;
		// A negative total leaves the last one given in place.
		if (page.totalnum >= 0) {
			totalNum = page.totalnum;
		}
	}
}

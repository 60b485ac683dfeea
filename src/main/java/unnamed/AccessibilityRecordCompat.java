package unnamed;

import android.view.accessibility.AccessibilityRecord;

/**
 * Static helpers only, so the class is abstract and never instantiated.
 */
public abstract class AccessibilityRecordCompat {

	/**
	 * 为 {@link AccessibilityRecord#setMaxScrollX(int)} 方法做兼容
	 */
	public static void setMaxScrollX(AccessibilityRecord recore, int scrollX) {
		// Delegates straight to ScrollImpl with no platform-level check, so the record's own
		// method must exist on the running platform. A null record throws NullPointerException.
		ScrollImpl.setMaxScrollXImpl(recore, scrollX);
	}

	/**
	 * 为 {@link AccessibilityRecord#setMaxScrollY(int)} 方法做兼容
	 */
	public static void setMaxScrollY(AccessibilityRecord recore, int scrollY) {
		// Same delegation for the vertical limit.
		ScrollImpl.setMaxScrollYImpl(recore, scrollY);
	}

	/**
	 * 直接调用 {@link AccessibilityRecord} 中与最大滚动值相关的方法.
	 */
	public static abstract class ScrollImpl {
		/**
		 * 调用 {@link AccessibilityRecord#setMaxScrollX(int)}.
		 * 
		 * @param record 要操作的对象
		 * @param scrollX 最大水平滚动值
		 */
		public static void setMaxScrollXImpl(AccessibilityRecord record, int scrollX) {
			record.setMaxScrollX(scrollX);
		}

		/**
		 * 获取 {@link AccessibilityRecord#getMaxScrollX()} 的值.
		 * 
		 * @param record 要操作的对象
		 */
		public static int getMaxScrollX(AccessibilityRecord record) {
			return record.getMaxScrollX();
		}

		/**
		 * 调用 {@link AccessibilityRecord#setMaxScrollY(int)}.
		 * 
		 * @param record 要操作的对象
		 * @param scrollY 最大垂直滚动值
		 */
		public static void setMaxScrollYImpl(AccessibilityRecord record, int scrollY) {
			record.setMaxScrollY(scrollY);
		}

		/**
		 * 获取 {@link AccessibilityRecord#getMaxScrollY()} 的值.
		 * 
		 * @param record 要操作的对象
		 */
		public static int getMaxScrollY(AccessibilityRecord record) {
			return record.getMaxScrollY();
		}
	}

}

package lorvinia.utils;

import com.badlogic.gdx.graphics.g2d.Batch;

public class DrawUtil {
	/**batch1 copy 状态切换到 batch2
	 * @param batch1 需要复制状态的batch
	 * @param batch2 需要复制状态去batch
	 */
	public final static void copy(Batch batch1, Batch batch2) {
		// batch1 must be drawing. restore() must follow to end batch2 and resume batch1.
		batch1.end();
		batch2.setProjectionMatrix(batch1.getProjectionMatrix());
		batch2.setTransformMatrix(batch1.getTransformMatrix());
		batch2.begin();
	}
	/**batch1 copy 恢复batch2, 并开始batch1
	 * @param batch1 需要复制状态的batch1
	 * @param batch2 被复制状态的batch2
	 */
	public final static void restore(Batch batch1, Batch batch2) {
		batch2.end();
		batch1.begin();
	}
}

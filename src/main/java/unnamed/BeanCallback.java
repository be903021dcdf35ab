/*
 * Callback subtype that also receives a DefaultBean through onBean.
 */
package unnamed;

import com.game.strategy.ui.bean.DefaultBean;

public interface BeanCallback extends Callback {
    void onBean(DefaultBean bean);
}

/*
 * Holds one page of user scenes: the scene list for that page plus the PagerBean that carries its
 * paging data.
 */
package scene.model;

import com.calsalio.hisap.model.PagerBean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户情景列表（分页）
 */
public class UserSceneListBean implements Serializable {

    private List<UserSceneBean> list;
    private PagerBean pager;

    public List<UserSceneBean> getList() {
        return list;
    }

    public PagerBean getPager() {
        return pager;
    }
}

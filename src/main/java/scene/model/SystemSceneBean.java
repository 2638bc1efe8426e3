/*
 * Holds one system scene entry with display texts, links, counters and a list of attribute tags,
 * and defines how two entries sort and match. Sorting goes through compareTo on sceneId alone.
 * equals and hashCode both use sceneId, addedStatus, heatRate, sceneName, pictureUrl, animationUrl
 * and the tag list, and leave out summary, updateTime and needDevices. equals treats null and
 * empty texts as one value, and hashCode maps both to 0, so two beans that differ only that way
 * are equal and hash alike.
 */
package scene.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class SystemSceneBean implements Serializable,Comparable<SystemSceneBean> {

    private int sceneId;
    private String sceneName;
    private String pictureUrl;
    private int addedStatus;
    private String summary;
    private String animationUrl;
    private int heatRate;
    private long updateTime;
    private String needDevices;
    private List<AttributeTagBean> attributeTagList;

    /**
     * The field is a primitive int, so the boxed result is never null and an unset bean reports 0.
     */
    public Integer getSceneId() {
        return sceneId;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException.
     */
    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getAddedStatus() {
        return addedStatus;
    }

    public void setAddedStatus(int addedStatus) {
        this.addedStatus = addedStatus;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public int getHeatRate() {
        return heatRate;
    }

    public void setHeatRate(int heatRate) {
        this.heatRate = heatRate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getNeedDevices() {
        return needDevices;
    }

    public void setNeedDevices(String needDevices) {
        this.needDevices = needDevices;
    }

    public List<AttributeTagBean> getAttributeTagList() {
        return attributeTagList;
    }

    public void setAttributeTagList(List<AttributeTagBean> attributeTagList) {
        this.attributeTagList = attributeTagList;
    }

    @Override
    public int compareTo(@NonNull SystemSceneBean o) {
        return o.sceneId - this.sceneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a SystemSceneBean, and the
        // reverse holds too.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SystemSceneBean that = (SystemSceneBean) o;

        // The int fields are checked first, so beans with different ids return false before any
        // text is touched.
        if (sceneId != that.sceneId) {
            return false;
        }
        if (addedStatus != that.addedStatus) {
            return false;
        }
        if (heatRate != that.heatRate) {
            return false;
        }
        // Empty texts are normalised to "" on both beans before comparing
        if (TextUtils.isEmpty(sceneName)) {
            sceneName = "";
        }
        if (TextUtils.isEmpty(that.sceneName)) {
            that.sceneName = "";
        }
        // After normalising, a null name on one side and "" on the other compare equal. The ""
        // stays in the field, so a later getSceneName returns "" where null had been set.
        if (!sceneName.equals(that.sceneName)) {
            return false;
        }
        if (TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = "";
        }
        if (TextUtils.isEmpty(that.pictureUrl)) {
            that.pictureUrl = "";
        }
        if (!pictureUrl.equals(that.pictureUrl)) {
            return false;
        }

        if (TextUtils.isEmpty(animationUrl)){
            animationUrl = "";
        }
        if (TextUtils.isEmpty(that.animationUrl)){
            that.animationUrl = "";
        }
        if (!animationUrl.equals(that.animationUrl)){
            return false;
        }

        // A null list only equals a null list, so an empty list on the other side gives false;
        // when this list is set and the other is null, List.equals gives false as well.
        if (attributeTagList == null) {
            return that.attributeTagList == null;
        }
        // Tags are compared element by element, in order, by id and name.
        return attributeTagList.equals(that.attributeTagList);
    }

    @Override
    public int hashCode() {
        // Starts from sceneId and folds in each field equals compares, multiplying by 31 each
        // time, so equal beans get equal hashes. With sceneId 1, addedStatus 0 and heatRate 0 the
        // first three steps give 1, 31 and 961.
        int result = sceneId;
        result = 31 * result + addedStatus;
        result = 31 * result + heatRate;
        // Null and empty both add 0, matching the way equals treats them as one value.
        result = 31 * result + (TextUtils.isEmpty(sceneName) ? 0 : sceneName.hashCode());
        result = 31 * result + (TextUtils.isEmpty(pictureUrl) ? 0 : pictureUrl.hashCode());
        result = 31 * result + (TextUtils.isEmpty(animationUrl) ? 0 : animationUrl.hashCode());
        // List.hashCode combines each AttributeTagBean.hashCode, which keeps it consistent with
        // the element-wise equals.
        result = 31 * result + (attributeTagList != null ? attributeTagList.hashCode() : 0);
        return result;
    }

    /**
     * Tag with an int id and a name; it exposes a getter but no setter for attributeTagName.
     */
    public static class AttributeTagBean implements Serializable{

        private int attributeTagId;
        private String attributeTagName;

        public int getAttributeTagId() {
            return attributeTagId;
        }

        public void setAttributeTagId(int attributeTagId) {
            this.attributeTagId = attributeTagId;
        }

        public String getAttributeTagName() {
            return attributeTagName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AttributeTagBean that = (AttributeTagBean) o;
            // TextUtils.equals is null-safe, so two null names match, but null and "" do not,
            // unlike the outer bean's normalised texts.
            return attributeTagId == that.attributeTagId
                    && TextUtils.equals(attributeTagName, that.attributeTagName);
        }

        @Override
        public int hashCode() {
            // A null name adds 0, and so does "", since its String hash is 0. For example, id 2
            // with a null name hashes to 62.
            return 31 * attributeTagId + (attributeTagName != null ? attributeTagName.hashCode() : 0);
        }
    }
}

/*
 * Wraps the scene endpoints behind one lazily created client. Each public method fixes a relative
 * endpoint path, builds the request parameters with a HetParamsMerge chain, passes both to the
 * matching SceneService method and returns that Observable after composing it with the shared
 * io_main transformer from RxSchedulers. The path string is used twice, as the URL template value
 * and through setPath on the builder, and each method reads both from one local so they stay in
 * step. Every call asks for HTTPS, an access token and a timestamp, while signing is switched on
 * per call with sign(true) for part of the state-changing requests. Retrofit's Rx call adapter
 * defers the network request until something subscribes to the returned Observable.
 */
package scene.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hisap.model.CityBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import scene.model.ConditionBean;
import scene.model.ConditionDetailBean;
import scene.model.DeviceFunctionListBean;
import scene.model.SceneDeviceBean;
import scene.model.SceneIDBean;
import scene.model.SystemSceneBean;
import scene.model.SystemSceneDetailBean;
import scene.model.SystemSceneDevicesBean;
import scene.model.UploadActionBean;
import scene.model.UserCustomSceneBean;
import scene.model.UserSceneBean;
import scene.model.UserSceneListBean;

/**
 * Callers reach the single shared object through getInstance, because the constructor is private.
 */
public class SceneApi {

    /**
     * Volatile so that a thread which sees a non-null reference in the unsynchronized first check
     * of getInstance also sees the fully built apiService field; without it, double-checked
     * locking could hand out a partly constructed object.
     */
    private static volatile SceneApi instance = null;
    /**
     * Retrofit proxy for SceneService, assigned only in the constructor and then reused by every
     * request method below.
     */
    private SceneService apiService;

    private SceneApi() {
        // Builds the proxy from the Retrofit instance that RetrofitManager returns for an
        // OkHttpTag carrying this class's fully qualified name, here scene.api.SceneApi.
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(SceneService.class);
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops a thread
     * that was waiting on the lock from creating a second instance after the first thread
     * finished.
     */
    public static SceneApi getInstance() {
        if (instance == null) {
            synchronized (SceneApi.class) {
                if (instance == null) {
                    instance = new SceneApi();
                }
            }
        }
        return instance;
    }

    /**
     * GET query with paged fixed to the text false, unlike userSceneList, which sends true. The
     * int experience is sent as its decimal text, so 1 becomes "1".
     */
    public Observable<ApiResult<List<SystemSceneBean>>> sceneList(int experience) {
        String path="/v1/app/customization/scene/systemScene/list";
        return apiService.sceneList(path,new HetParamsMerge()
                .add("experience", experience + "")
                .add("paged", "false")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(false)//设置不进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams()).compose(RxSchedulers.<ApiResult<List<SystemSceneBean>>>io_main());
    }

    /**
     * GET query carrying only sceneId. With sign(false), only the token and timestamp handling is
     * requested on top of it.
     */
    public Observable<ApiResult<ArrayList<SystemSceneDevicesBean>>> sceneDevices(int sceneId) {
        String path="/v1/app/expert/userScene/sceneDevices/v1.1";
        return apiService.sceneDevices(path, new HetParamsMerge()
                .add("sceneId", sceneId + "")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(false)//设置不进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams())
        .compose(RxSchedulers.<ApiResult<ArrayList<SystemSceneDevicesBean>>>io_main());
    }

    /**
     * Changes server state, yet goes out as an unsigned form POST, unlike delete or start, which
     * set sign(true).
     */
    public Observable<ApiResult<String>> sceneIgnore(int sceneId) {
        String path = "/v1/app/customization/scene/systemScene/ignore";
        return apiService.sceneIgnore(path,new HetParamsMerge()
                .add("sceneId", sceneId + "")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(false)//设置不进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams())
        .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * GET query by sceneId that returns the sub scenes of a system scene as SystemSceneDetailBean
     * entries inside ApiResult.
     */
    public Observable<ApiResult<List<SystemSceneDetailBean>>> getSubScene(int sceneId) {
        String path = "/v1/app/expert/userScene/getSubScene/v1.1";
        return apiService.getSubScene(path, new HetParamsMerge()
                .add("sceneId", sceneId + "")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(false)//设置不进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams())
        .compose(RxSchedulers.<ApiResult<List<SystemSceneDetailBean>>>io_main());
    }

    /**
     * Takes no arguments, so the query map holds only what the builder itself produces for HTTPS,
     * token and timestamp.
     */
    public Observable<ApiResult<ArrayList<CityBean>>> getCityList() {
        String path = "/v1/app/customization/scene/commons/cityList";
        return apiService.getCityList(path,new HetParamsMerge()
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(false)//设置不进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams())
        .compose(RxSchedulers.<ApiResult<ArrayList<CityBean>>>io_main());
    }

    /**
     * Signed form POST in which needStart is always the literal text true. The response carries a
     * UserSceneBean rather than the plain string that most POST calls here return.
     */
    public Observable<ApiResult<UserSceneBean>> sceneAdaptation(int sceneId) {
        String path = "/v1/app/expert/userScene/sceneAdaptation/v1.2";
        return apiService.sceneAdaptation(path, new HetParamsMerge()
                .add("sceneId", sceneId + "")
                .add("needStart", "true")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(true)//设置需进行签名验证
                .accessToken(true)//设置需进行accessToken验证
                .timeStamp(true)//设置需进行时间戳验证
                .getParams())
                .compose(RxSchedulers.<ApiResult<UserSceneBean>>io_main());
    }

    /**
     * Signed form POST with sceneId alone. It sends no needStart field and gets back a plain
     * string result.
     */
    public Observable<ApiResult<String>> sceneReAdaptation(int sceneId) {
        String path = "/v1/app/expert/userScene/sceneReAdaptation/v1.1";
        return apiService.sceneReAdaptation(path, new HetParamsMerge()
                .add("sceneId", sceneId + "")
                .setPath(path)
                .isHttps(true)//设置https传输
                .sign(true)//设置需进行签名验证
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * delete, start and stop share one shape: a signed form POST carrying userSceneId as text.
     * They differ only in the endpoint path and the SceneService method used.
     */
    public Observable<ApiResult<String>> delete(int userSceneId) {
        String path = "/v1/app/expert/userScene/delete/v1.1";
        return apiService.delete(path,new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Same request shape as delete; only the endpoint path and the service method differ.
     */
    public Observable<ApiResult<String>> start(int userSceneId) {
        String path = "/v1/app/expert/userScene/start/v1.1";
        return apiService.start(path, new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Same request shape as delete and start, sent to the stop endpoint.
     */
    public Observable<ApiResult<String>> stop(int userSceneId) {
        String path = "/v1/app/expert/userScene/stop/v1.1";
        return apiService.stop(path, new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Multipart POST that only includes the parts it is given. For example, addOrUpdate(-1,
     * "Living", null) sends a sceneName part but no userSceneId part and no uploadPic part.
     */
    public Observable<ApiResult<SceneIDBean>> addOrUpdate(int userSceneId, String sceneName, File uploadPic) {
        String path = "/v1/app/expert/userScene/addOrUpdate/v1.1";
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        // -1 is the sentinel that suppresses the userSceneId part. Any other value, 0 and
        // negatives other than -1 included, is sent.
        if (userSceneId != -1) {
            hetParamsMerge.addPart("userSceneId", userSceneId + "");
        }
        // The name part is skipped whenever StringUtils.isNull reports the name, so the request
        // then has no sceneName part at all.
        if (!StringUtils.isNull(sceneName)) {
            hetParamsMerge.addPart("sceneName", sceneName);
        }
        // A null File adds no file part; a non-null one is attached under the part name uploadPic.
        if (uploadPic != null) {
            hetParamsMerge.addFile("uploadPic", uploadPic, null);
        }
        // Uses buildParts instead of getParams because SceneService.addOrUpdate takes a List of
        // MultipartBody.Part rather than a string map.
        return apiService.addOrUpdate(path, hetParamsMerge
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .buildParts())
                .compose(RxSchedulers.<ApiResult<SceneIDBean>>io_main());
    }

    /**
     * GET query by userSceneId. The response type is the same UserSceneBean that sceneAdaptation
     * returns.
     */
    public Observable<ApiResult<UserSceneBean>> getMainInfo(int userSceneId) {
        String path = "/v1/app/expert/userScene/getMainInfo/v1.2";
        return apiService.getMainInfo(path, new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<UserSceneBean>>io_main());
    }

    /**
     * The id is a boxed Integer, and string concatenation turns null into the text "null", so the
     * field is still sent. The request is a signed form POST.
     */
    public Observable<ApiResult<String>> deleteCondition(Integer userConditionInstanceId) {
        String path = "/v1/app/expert/userScene/conditionInstance/userConditionInstance/delete/v1.1";
        return apiService.deleteCondition(path, new HetParamsMerge()
                .add("userConditionInstanceId", userConditionInstanceId + "")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * GET with no caller-supplied parameters, returning SceneDeviceBean entries.
     */
    public Observable<ApiResult<ArrayList<SceneDeviceBean>>> inDeviceList() {
        String path = "/v1/app/expert/userScene/actions/inDeviceList/v1.1";
        return apiService.inDeviceList(path, new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<ArrayList<SceneDeviceBean>>>io_main());
    }

    /**
     * Sends the whole UploadActionBean as one JSON string in the form field userActionsStr of a
     * signed POST, rather than one field per property.
     */
    public Observable<ApiResult<String>> addOrUpdateByStrParam(UploadActionBean bean) {
        // Serialization runs on the calling thread as soon as this method is invoked, before any
        // subscription, so a bean changed afterwards is not reflected in the request.
        String json= GsonUtil.getInstance().toJson(bean);
        String path = "/v1/app/expert/userScene/actions/userActions/addOrUpdateByStrParam/v1.1";
        return apiService.addOrUpdateByStrParam(path, new HetParamsMerge()
                .add("userActionsStr",json)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Same boxed-Integer handling as deleteCondition: a null userActionsId is sent as the text
     * "null".
     */
    public Observable<ApiResult<String>> deleteAction(Integer userActionsId) {
        String path = "/v1/app/expert/userScene/actions/userActions/delete/v1.1";
        return apiService.deleteAction(path, new HetParamsMerge()
                .add("userActionsId", userActionsId + "")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * GET query by userSceneId, returning UserCustomSceneBean entries.
     */
    public Observable<ApiResult<List<UserCustomSceneBean>>> getUserSubScene(int userSceneId) {
        String path = "/v1/app/expert/userScene/getUserSubScene/v1.3";
        return apiService.getUserSubScene(path, new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<UserCustomSceneBean>>>io_main());
    }

    /**
     * Unsigned form POST with userSceneId, subSceneIndex and activateExpression as fields.
     * activateExpression is passed through exactly as given, with no checks here.
     */
    public Observable<ApiResult<String>> setConditionRelation(int userSceneId, int subSceneIndex, String activateExpression) {
        String path = "/v1/app/expert/userScene/conditionInstance/userConditionInstance/setConditionRelation/v1.1";
        return apiService.setConditionRelation(path,new HetParamsMerge()
                .add("userSceneId", userSceneId + "")
                .add("subSceneIndex",subSceneIndex + "")
                .add("activateExpression",activateExpression)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Condition-instance overload, which sends one string field in a signed POST. It shares
     * SceneService.addOrUpdateBatchByStrParam with the action overload further down, and only the
     * path tells the two requests apart.
     */
    public Observable<ApiResult<String>> addOrUpdateBatchByStrParam(String userConditionInstancesStr) {
        String path = "/v1/app/expert/userScene/conditionInstance/userConditionInstance/addOrUpdateBatchByStrParam/v1.1";
        return apiService.addOrUpdateBatchByStrParam(path, new HetParamsMerge()
                .add("userConditionInstancesStr",userConditionInstancesStr)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * conditionTypeKeys is forwarded unchanged as a query value, so whatever list format it uses
     * must already be in place when the caller passes it.
     */
    public Observable<ApiResult<List<ConditionBean>>> userConditionList(String conditionTypeKeys) {
        String path = "/v1/app/expert/scene/condition/userConditionList/v1.1";
        return apiService.userConditionList(path, new HetParamsMerge()
                .add("conditionTypeKeys",conditionTypeKeys)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<ConditionBean>>>io_main());
    }

    /**
     * Single condition by numeric id as a GET query; userConditionDetails is the batch form and
     * takes its ids as one string.
     */
    public Observable<ApiResult<ConditionDetailBean>> userConditionDetail(int conditionId) {
        String path = "/v1/app/expert/scene/condition/userConditionDetail/v1.1";
        return apiService.userConditionDetail(path,new HetParamsMerge()
                .add("conditionId",conditionId + "")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<ConditionDetailBean>>io_main());
    }

    /**
     * The ids travel as one string in conditionIds, which this method neither splits nor joins.
     */
    public Observable<ApiResult<ArrayList<ConditionDetailBean>>> userConditionDetails(String conditionIds) {
        String path = "/v1/app/expert/scene/condition/userConditionDetails/v1.1";
        return apiService.userConditionDetails(path, new HetParamsMerge()
                .add("conditionIds",conditionIds)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<ArrayList<ConditionDetailBean>>>io_main());
    }

    /**
     * deviceId is a String here, unlike the int scene ids, and is placed in the query as given.
     */
    public Observable<ApiResult<ArrayList<DeviceFunctionListBean>>> deviceFunctionList(String deviceId) {
        String path = "/v1/app/expert/userScene/actions/deviceFunctionList/v1.1";
        return apiService.deviceFunctionList(path,new HetParamsMerge()
                .add("deviceId",deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<ArrayList<DeviceFunctionListBean>>>io_main());
    }

    /**
     * Batch form of setConditionRelation: the whole update is one string field, and like the
     * single form it is not signed.
     */
    public Observable<ApiResult<String>> setConditionRelationBatch(String conditionRelationshipUpdateJsonStr) {
        String path = "/v1/app/expert/userScene/conditionInstance/userConditionInstance/setConditionRelationBatch/v1.1";
        return apiService.setConditionRelationBatch(path, new HetParamsMerge()
                .add("conditionRelationshipUpdateJsonStr",conditionRelationshipUpdateJsonStr)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * SceneService declares this as a form POST even though it only fetches a default name, so
     * whatever map the builder returns travels in the request body.
     */
    public Observable<ApiResult<String>> defaultSceneName() {
        String path = "/v1/app/expert/userScene/defaultSceneName/v1.1";
        return apiService.defaultSceneName(path, new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Signed form POST carrying the ids as one string in userActionsIdListJsonStr, with no parsing
     * or validation here.
     */
    public Observable<ApiResult<String>> deleteActionBatch(String userActionsIdListJsonStr) {
        String path = "/v1/app/expert/userScene/actions/userActions/deleteBatch/v1.1";
        return apiService.deleteActionBatch(path, new HetParamsMerge()
                .add("userActionsIdListJsonStr", userActionsIdListJsonStr)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Action overload of addOrUpdateBatchByStrParam. Besides the actions string, it sends
     * userSceneId and subSceneIndex, and it targets the actions path while reusing the same
     * SceneService method as the condition overload.
     */
    public Observable<ApiResult<String>> addOrUpdateBatchByStrParam(int userSceneId,int subSceneIndex,String userActionsesStr) {
        String path = "/v1/app/expert/userScene/actions/userActions/addOrUpdateBatchByStrParam/v1.1";
        return apiService.addOrUpdateBatchByStrParam(path, new HetParamsMerge()
                .add("userSceneId", userSceneId+"")
                .add("subSceneIndex", subSceneIndex+"")
                .add("userActionsesStr", userActionsesStr)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Signed batch delete of condition instances, with every id carried in one string field.
     */
    public Observable<ApiResult<String>> deleteConditionBatch(String userConditionInstanceIdBatchStr) {
        String path = "/v1/app/expert/userScene/conditionInstance/userConditionInstance/deleteBatch/v1.1";
        return apiService.deleteConditionBatch(path, new HetParamsMerge()
                .add("userConditionInstanceIdBatchStr", userConditionInstanceIdBatchStr)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Paged GET in which paged is fixed to true. For example, pageIndex 1 with pageRows 20 puts
     * pageIndex=1 and pageRows=20 into the query as text.
     */
    public Observable<ApiResult<UserSceneListBean>> userSceneList(int pageIndex,int pageRows) {
        String path = "/v1/app/customization/userScene/userSceneList/v1.1";
        return apiService.userSceneList(path, new HetParamsMerge()
                .add("paged", "true")
                .add("pageIndex", pageIndex + "")
                .add("pageRows", pageRows + "")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<UserSceneListBean>>io_main());
    }

    /**
     * Unsigned form POST that sends userSceneId and the int type as text. This method gives no
     * meaning to particular type values and passes any int through.
     */
    public Observable<ApiResult<String>> userSceneTopOperate(int userSceneId, int type) {
        String path = "/v1/app/customization/userScene/userSceneTopOperate";
        return apiService.userSceneTopOperate(path, new HetParamsMerge()
                .add("userSceneId", userSceneId+"")
                .add("type", type+"")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}

/*
 * Declares the Retrofit interface that SceneApi turns into a proxy. Every method takes the
 * endpoint as an encoded {path} replacement plus one parameter container, so a single declaration
 * can serve several URLs, as addOrUpdateBatchByStrParam does for two paths. GET methods put their
 * map into the query string, form-encoded POST methods put it into the request body, and
 * addOrUpdate alone sends a multipart part list. Because the paths SceneApi passes begin with a
 * slash, Retrofit resolves them against the host of the base URL, replacing any path segment the
 * base URL carries.
 */
package scene.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.CityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

import scene.model.ConditionBean;
import scene.model.ConditionDetailBean;
import scene.model.DeviceFunctionListBean;
import scene.model.SceneDeviceBean;
import scene.model.SceneIDBean;
import scene.model.SystemSceneBean;
import scene.model.SystemSceneDetailBean;
import scene.model.SystemSceneDevicesBean;
import scene.model.UserCustomSceneBean;
import scene.model.UserSceneBean;
import scene.model.UserSceneListBean;

/**
 * Package-private, so only code in scene.api, such as SceneApi, can reference it. encoded = true
 * on every path parameter keeps the slashes in the supplied path literal instead of
 * percent-encoding them to %2F.
 */
interface SceneService {
    /**
     * 系统情景列表
     */
    @GET("{path}")
    Observable<ApiResult<List<SystemSceneBean>>> sceneList(@Path(value = "path", encoded = true) String path,
                                                           @QueryMap Map<String, String> params);

    /**
     * 情景下设备列表
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<SystemSceneDevicesBean>>> sceneDevices(@Path(value = "path", encoded = true) String path,
                                                                          @QueryMap Map<String, String> params);

    /**
     * 忽略系统情景
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> sceneIgnore(@Path(value = "path", encoded = true) String path,
                                              @FieldMap Map<String, String> params);

    /**
     * 获取系统子情景
     */
    @GET("{path}")
    Observable<ApiResult<List<SystemSceneDetailBean>>> getSubScene(@Path(value = "path", encoded = true) String path,
                                                                    @QueryMap Map<String, String> params);

    /**
     * 获取城市列表
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<CityBean>>> getCityList(@Path(value = "path", encoded = true) String path,
                                                          @QueryMap Map<String, String> params);

    /**
     * 情景适配
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<UserSceneBean>> sceneAdaptation(@Path(value = "path", encoded = true) String path,
                                                         @FieldMap Map<String, String> params);

    /**
     * 重新对象适配
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> sceneReAdaptation(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);

    /**
     * 删除个人情景
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> delete(@Path(value = "path", encoded = true) String path,
                                         @FieldMap Map<String, String> params);

    /**
     * 启动
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> start(@Path(value = "path", encoded = true) String path,
                                        @FieldMap Map<String, String> params);

    /**
     * 停止
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> stop(@Path(value = "path", encoded = true) String path,
                                       @FieldMap Map<String, String> params);

    /**
     * 添加或者更新
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<SceneIDBean>> addOrUpdate(@Path(value = "path", encoded = true) String path,
                                                   @Part List<MultipartBody.Part> params);

    /**
     * 获取个人情景主体信息
     */
    @GET("{path}")
    Observable<ApiResult<UserSceneBean>> getMainInfo(@Path(value = "path", encoded = true) String path,
                                                     @QueryMap Map<String, String> params);

    /**
     * 删除条件
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteCondition(@Path(value = "path", encoded = true) String path,
                                                  @FieldMap Map<String, String> params);

    /**
     * 设备列表
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<SceneDeviceBean>>> inDeviceList(@Path(value = "path", encoded = true) String path,
                                                                   @QueryMap Map<String, String> params);

    /**
     * 添加或编辑个人情景执行模块
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> addOrUpdateByStrParam(@Path(value = "path", encoded = true) String path,
                                                        @FieldMap Map<String, String> params);

    /**
     * 个人情景的子情景列表
     */
    @GET("{path}")
    Observable<ApiResult<List<UserCustomSceneBean>>> getUserSubScene(@Path(value = "path", encoded = true) String path,
                                                                     @QueryMap Map<String, String> params);

    /**
     * 编辑个人情景执行条件
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConditionRelation(@Path(value = "path", encoded = true) String path,
                                                       @FieldMap Map<String, String> params);

    /**
     * 批量添加或编辑
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> addOrUpdateBatchByStrParam(@Path(value = "path", encoded = true) String path,
                                                             @FieldMap Map<String, String> params);

    /**
     * 条件列表，可根据类型过滤
     */
    @GET("{path}")
    Observable<ApiResult<List<ConditionBean>>> userConditionList(@Path(value = "path", encoded = true) String path,
                                                                 @QueryMap Map<String, String> params);

    /**
     * 用户情景条件详情
     */
    @GET("{path}")
    Observable<ApiResult<ConditionDetailBean>> userConditionDetail(@Path(value = "path", encoded = true) String path,
                                                                   @QueryMap Map<String, String> params);

    /**
     * 用户情景条件详情批量获取列表
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<ConditionDetailBean>>> userConditionDetails(@Path(value = "path", encoded = true) String path,
                                                                               @QueryMap Map<String, String> params);


    /**
     * 设备功能列表
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<DeviceFunctionListBean>>> deviceFunctionList(@Path(value = "path", encoded = true) String path,
                                                                                @QueryMap Map<String, String> params);

    /**
     * 设置条件或子情景之间的关系
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConditionRelationBatch(@Path(value = "path", encoded = true) String path,
                                                            @FieldMap Map<String, String> params);


    /**
     * 获取自定义情景默认名称
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> defaultSceneName(@Path(value = "path", encoded = true) String path,
                                                   @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteActionBatch(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);

    /**
     * Used by SceneApi.deleteConditionBatch, with the same form POST shape as deleteActionBatch;
     * the id string arrives as one entry of the field map.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteConditionBatch(@Path(value = "path", encoded = true) String path,
                                                   @FieldMap Map<String, String> params);

    /**
     * Used by SceneApi.deleteAction; the single id arrives in the field map already converted to
     * text.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteAction(@Path(value = "path", encoded = true) String path,
                                                   @FieldMap Map<String, String> params);

    /**
     * 用户情景列表
     */
    @GET("{path}")
    Observable<ApiResult<UserSceneListBean>> userSceneList(@Path(value = "path", encoded = true) String path,
                                                   @QueryMap Map<String, String> params);

    /**
     * Used by SceneApi.userSceneTopOperate. As a form POST, userSceneId and type go in the body
     * rather than the query string, unlike userSceneList just above.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> userSceneTopOperate(@Path(value = "path", encoded = true) String path,
                                                      @FieldMap Map<String, String> params);
}

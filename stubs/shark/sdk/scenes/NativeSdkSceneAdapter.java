// Stand-in for the ad SDK core (shark.sdk): renders a native ad. The app draws it in onRender;
// exposure and click report to the ad service stand-in, and a click opens the ad's link.
package shark.sdk.scenes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shark.sdk.report.AdRequest;
import shark.sdk.report.AdRequestFactory;
import shark.sdk.utils.ViewDateUtil;

public abstract class NativeSdkSceneAdapter {
    private NativeSdkScene mScene;

    public void attach(NativeSdkScene scene) {
        mScene = scene;
    }

    public abstract void onRender(ViewData viewData);

    public abstract void onStateChanged(ViewData viewData, Res res, String state);

    public void exposure(ViewData viewData, Res res) {
        report("AdExposure", viewData, res);
    }

    public void click(ViewData viewData, Res res) {
        report("AdClick", viewData, res);
        Context context = mScene.getContext();
        if (!TextUtils.isEmpty(res.getLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getLink()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // no app opens the link: the click is still reported
            }
        }
        mScene.getCallBack().callBack("onClicked");
    }

    private void report(String logId, ViewData viewData, Res res) {
        AdRequest request = AdRequestFactory.create(mScene.getContext());
        request.params.put("logId", logId);
        request.params.put("uid", viewData.uid);
        request.params.put("resId", res.getId());
        request.sender.send(request.params);
    }

    public static class ViewData {
        final String path;
        final ViewDateUtil.RespContent content;
        final String uid;

        public ViewData(String path, ViewDateUtil.RespContent content, String uid) {
            this.path = path;
            this.content = content;
            this.uid = uid;
        }

        public String getTempleteId() {
            return content.getTempleteId();
        }

        /** The resources of every ad in the reply, in order. */
        public List<Res> getResources() {
            List<Res> resources = new ArrayList<>();
            for (ViewDateUtil.ResAds ads : content.getAds()) {
                if (ads.getResources() != null) {
                    resources.addAll(ads.getResources());
                }
            }
            return resources;
        }

        public Res find(String id) {
            for (Res res : getResources()) {
                if (res.getId() != null && res.getId().equals(id)) {
                    return res;
                }
            }
            return null;
        }
    }

    /** One component of an ad: its type, its materials and the link a click opens. */
    public static class Res {
        private String id;
        private int type;
        private String link;
        private MaterialGroup materialGroup = new MaterialGroup();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public MaterialGroup getMaterialGroup() {
            return materialGroup;
        }

        public void setMaterialGroup(MaterialGroup materialGroup) {
            this.materialGroup = materialGroup;
        }
    }

    /** The images (URLs) and texts of a component. */
    public static class MaterialGroup {
        private List<String> images = new ArrayList<>();
        private List<String> texts = new ArrayList<>();

        public void setImages(List<String> images) {
            this.images = images;
        }

        public void setTexts(List<String> texts) {
            this.texts = texts;
        }

        public String getImage(int index) {
            return images != null && index < images.size() ? images.get(index) : null;
        }

        public String getText(int index) {
            return texts != null && index < texts.size() ? texts.get(index) : null;
        }

        public List<String> getTextList() {
            return texts != null ? texts : Collections.<String>emptyList();
        }
    }
}

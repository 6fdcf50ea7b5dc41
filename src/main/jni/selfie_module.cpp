// selfie_module: MakeAndShare's native eye detection and eye overlay, on OpenCV.
#include <jni.h>

#include <algorithm>
#include <vector>

#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>

// An empty path, given for a cascade that could not be copied, loads nothing.
static bool loadCascade(JNIEnv *env, cv::CascadeClassifier &cascade, jstring path) {
    const char *chars = env->GetStringUTFChars(path, nullptr);
    bool loaded = chars[0] != '\0' && cascade.load(chars);
    env->ReleaseStringUTFChars(path, chars);
    return loaded;
}

// Finds the faces in the BGR photo, then at most two eyes in the upper part of each face, left to right.
// Returns one row {x, y, width, height} per eye, in image pixels.
extern "C" JNIEXPORT jobjectArray JNICALL
Java_com_pelrozo_supernatural_MakeAndShare_nativeDetectEyes(JNIEnv *env, jobject, jlong imageAddr,
                                                            jstring faceCascadePath, jstring eyeCascadePath) {
    const cv::Mat &image = *reinterpret_cast<cv::Mat *>(imageAddr);
    std::vector<cv::Rect> eyes;
    cv::CascadeClassifier faceCascade, eyeCascade;
    if (!image.empty() && loadCascade(env, faceCascade, faceCascadePath) && loadCascade(env, eyeCascade, eyeCascadePath)) {
        cv::Mat gray;
        cv::cvtColor(image, gray, cv::COLOR_BGR2GRAY);
        cv::equalizeHist(gray, gray);
        std::vector<cv::Rect> faces;
        faceCascade.detectMultiScale(gray, faces, 1.1, 3, 0, cv::Size(30, 30));
        for (const cv::Rect &face : faces) {
            std::vector<cv::Rect> found, kept;
            int minEye = std::max(8, face.width / 10);
            eyeCascade.detectMultiScale(gray(face), found, 1.1, 2, 0, cv::Size(minEye, minEye));
            for (cv::Rect eye : found) {
                eye += face.tl();
                bool upper = eye.y + eye.height / 2 < face.y + face.height * 0.6;
                bool overlaps = std::any_of(kept.begin(), kept.end(),
                                            [&](const cv::Rect &other) { return (eye & other).area() > 0; });
                if (upper && !overlaps && kept.size() < 2) {
                    kept.push_back(eye);
                }
            }
            std::sort(kept.begin(), kept.end(), [](const cv::Rect &a, const cv::Rect &b) { return a.x < b.x; });
            eyes.insert(eyes.end(), kept.begin(), kept.end());
        }
    }
    jobjectArray rows = env->NewObjectArray(static_cast<jsize>(eyes.size()), env->FindClass("[D"), nullptr);
    for (size_t i = 0; i < eyes.size(); i++) {
        jdouble values[4] = {static_cast<jdouble>(eyes[i].x), static_cast<jdouble>(eyes[i].y),
                             static_cast<jdouble>(eyes[i].width), static_cast<jdouble>(eyes[i].height)};
        jdoubleArray row = env->NewDoubleArray(4);
        env->SetDoubleArrayRegion(row, 0, 4, values);
        env->SetObjectArrayElement(rows, static_cast<jsize>(i), row);
        env->DeleteLocalRef(row);
    }
    return rows;
}

// Lays the BGRA eye style, resized to each row {x, y, width, height}, over the BGR photo with its alpha, in
// place. Returns true when at least one was laid.
extern "C" JNIEXPORT jboolean JNICALL
Java_com_pelrozo_supernatural_MakeAndShare_nativeOverlayEyes(JNIEnv *env, jobject, jlong imageAddr,
                                                             jlong eyeAddr, jobjectArray rects) {
    cv::Mat &image = *reinterpret_cast<cv::Mat *>(imageAddr);
    const cv::Mat &eye = *reinterpret_cast<cv::Mat *>(eyeAddr);
    bool laid = false;
    jsize count = rects == nullptr ? 0 : env->GetArrayLength(rects);
    for (jsize i = 0; i < count && !image.empty() && !eye.empty(); i++) {
        auto row = static_cast<jdoubleArray>(env->GetObjectArrayElement(rects, i));
        jdouble values[4];
        env->GetDoubleArrayRegion(row, 0, 4, values);
        env->DeleteLocalRef(row);
        cv::Rect target(cvRound(values[0]), cvRound(values[1]), cvRound(values[2]), cvRound(values[3]));
        cv::Rect visible = target & cv::Rect(0, 0, image.cols, image.rows);
        if (visible.empty()) {
            continue;
        }
        cv::Mat style;
        cv::resize(eye, style, target.size(), 0, 0, cv::INTER_AREA);
        style = style(visible - target.tl());
        for (int y = 0; y < visible.height; y++) {
            for (int x = 0; x < visible.width; x++) {
                const cv::Vec4b &source = style.at<cv::Vec4b>(y, x);
                cv::Vec3b &pixel = image.at<cv::Vec3b>(visible.y + y, visible.x + x);
                float alpha = source[3] / 255.0f;
                for (int c = 0; c < 3; c++) {
                    pixel[c] = cv::saturate_cast<uchar>(source[c] * alpha + pixel[c] * (1.0f - alpha));
                }
            }
        }
        laid = true;
    }
    return laid;
}

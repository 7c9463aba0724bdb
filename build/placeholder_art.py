#!/usr/bin/env python3
"""Makes placeholder art: for buttons and marks one solid shape each, with a word on the images of
buttons that have no text of their own (96 px in drawable-xxhdpi, so 32 dp as the buttons are, which
show their image unscaled); for backgrounds a plain colour that fills the screen.

Not run by the build: the PNG files are committed. Needs Pillow and Debian's DejaVu fonts.
Run from the project's root: python3 build/placeholder_art.py
"""
from PIL import Image, ImageDraw, ImageFont

SIZE = 96
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf'

# name: (shape, fill, word, word colour). A word colour of None cuts the word out of the shape,
# so that it still shows where the view tints the image (the add button).
ART = {
    'ic_add': ('circle', '#43A047', 'Add', None),
    'ic_back': ('arrow', '#546E7A', 'Back', '#FFFFFF'),
    'ic_settings': ('box', '#5C6BC0', 'Settings', '#FFFFFF'),
    'ic_sleep_timer': ('circle', '#B39DDB', 'Sleep', '#311B92'),
    'ic_play': ('box', '#00897B', 'Play', '#FFFFFF'),
    'ic_pause': ('box', '#FB8C00', 'Pause', '#212121'),
    'ic_repeat_on': ('box', '#1E88E5', 'Repeat', '#FFFFFF'),
    'ic_repeat_off': ('box', '#616161', 'Repeat', '#BDBDBD'),
    'ic_fav_on': ('circle', '#FF4081', 'Favourite', '#FFFFFF'),
    'ic_fav_off_carbon': ('circle', '#757575', 'Favourite', '#E0E0E0'),
    'ic_volume': ('box', '#F4511E', 'Mute', '#FFFFFF'),
    'ic_refresh': ('box', '#00838F', 'Refresh', '#FFFFFF'),
    'ic_mail': ('box', '#81D4FA', 'Mail', '#0D2A4A'),
    'ic_share': ('box', '#A5D6A7', 'Share', '#1B5E20'),
    'ic_premium': ('box', '#FFC107', 'Premium', '#3E2723'),
    'basket_carbon': ('box', '#E53935', 'Delete', '#FFFFFF'),
    'ic_check_active': ('circle', '#4FC3F7', 'On', '#0D2A4A'),
    'ic_check_inactive': ('circle', '#757575', 'Off', '#FFFFFF'),
}

BACKGROUNDS = {'bg_calm': '#F3F0E8', 'bg_carbon': '#202124', 'bg_classic': '#0D2A4A',
               'bg_dawn': '#4A2C2A', 'bg_night': '#1A237E', 'bg_sea': '#00838F'}


def draw_shape(draw, kind, fill):
    end = SIZE - 1
    if kind == 'circle':
        draw.ellipse((0, 0, end, end), fill=fill)
    elif kind == 'arrow':
        draw.polygon([(0, SIZE / 2), (SIZE * 0.25, SIZE * 0.2), (end, SIZE * 0.2),
                      (end, SIZE * 0.8), (SIZE * 0.25, SIZE * 0.8)], fill=fill)
    else:
        draw.rounded_rectangle((0, SIZE * 0.2, end, SIZE * 0.8), radius=SIZE // 8, fill=fill)


def fitted_font(draw, word, width):
    for size in range(40, 8, -1):
        font = ImageFont.truetype(FONT, size)
        left, _, right, _ = draw.textbbox((0, 0), word, font=font)
        if right - left <= width:
            return font
    return font


for name, (kind, fill, word, ink) in ART.items():
    image = Image.new('RGBA', (SIZE, SIZE))
    draw = ImageDraw.Draw(image)
    draw_shape(draw, kind, fill)
    width = SIZE * (0.7 if kind == 'arrow' else 0.82)
    x = SIZE * (0.6 if kind == 'arrow' else 0.5)
    draw.text((x, SIZE / 2), word, font=fitted_font(draw, word, width), anchor='mm',
              fill=ink or (0, 0, 0, 0))
    image.save(f'src/main/res/drawable-xxhdpi/{name}.png', optimize=True)

for name, colour in BACKGROUNDS.items():
    Image.new('RGB', (48, 48), colour).save(f'src/main/res/drawable/{name}.png', optimize=True)
